/*
 * The SDK's native library, m4399OperateSDKNative: BSpatch.applyPatch(oldApk, newApk, patch) builds a
 * new file from an old one and a patch in bsdiff's format ("BSDIFF40", three bzip2 blocks: control,
 * diff and extra data). Answers 0 on success, a negative number on failure.
 */
#include <jni.h>
#include <bzlib.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* bsdiff stores 64-bit numbers as sign and magnitude, least significant byte first */
static long long offtin(const unsigned char *buf) {
    long long y = buf[7] & 0x7F;
    for (int i = 6; i >= 0; i--) y = y * 256 + buf[i];
    return (buf[7] & 0x80) ? -y : y;
}

static unsigned char *read_file(const char *path, long long *size) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) return NULL;
    fseek(f, 0, SEEK_END);
    *size = ftell(f);
    fseek(f, 0, SEEK_SET);
    unsigned char *buf = malloc(*size + 1);
    if (buf != NULL && fread(buf, 1, *size, f) != (size_t) *size) {
        free(buf);
        buf = NULL;
    }
    fclose(f);
    return buf;
}

/* opens one bzip2 block of the patch file, starting at offset */
static BZFILE *open_block(FILE **f, const char *path, long offset) {
    int err;
    *f = fopen(path, "rb");
    if (*f == NULL || fseek(*f, offset, SEEK_SET) != 0) return NULL;
    return BZ2_bzReadOpen(&err, *f, 0, 0, NULL, 0);
}

static int read_fully(BZFILE *bz, unsigned char *buf, long long len) {
    int err = BZ_OK;
    long long done = 0;
    while (done < len) {
        int n = BZ2_bzRead(&err, bz, buf + done, (int) (len - done > 1 << 30 ? 1 << 30 : len - done));
        if (n <= 0 || (err != BZ_OK && err != BZ_STREAM_END)) return -1;
        done += n;
        if (err == BZ_STREAM_END && done < len) return -1;
    }
    return 0;
}

static int bspatch(const char *old_path, const char *new_path, const char *patch_path) {
    long long patch_size, old_size;
    unsigned char header[32], buf[8];
    int result = -1, err;
    FILE *pf = fopen(patch_path, "rb");
    if (pf == NULL) return -2;
    if (fread(header, 1, 32, pf) != 32 || memcmp(header, "BSDIFF40", 8) != 0) {
        fclose(pf);
        return -3;
    }
    fseek(pf, 0, SEEK_END);
    patch_size = ftell(pf);
    fclose(pf);
    long long ctrl_len = offtin(header + 8), diff_len = offtin(header + 16), new_size = offtin(header + 24);
    if (ctrl_len < 0 || diff_len < 0 || new_size < 0 || 32 + ctrl_len + diff_len > patch_size) return -3;

    unsigned char *old = read_file(old_path, &old_size);
    if (old == NULL) return -4;
    unsigned char *out = malloc(new_size + 1);
    FILE *cf = NULL, *df = NULL, *ef = NULL;
    BZFILE *cbz = open_block(&cf, patch_path, 32);
    BZFILE *dbz = open_block(&df, patch_path, 32 + ctrl_len);
    BZFILE *ebz = open_block(&ef, patch_path, 32 + ctrl_len + diff_len);
    if (out == NULL || cbz == NULL || dbz == NULL || ebz == NULL) goto done;

    long long old_pos = 0, new_pos = 0;
    while (new_pos < new_size) {
        long long ctrl[3];
        for (int i = 0; i < 3; i++) {
            if (read_fully(cbz, buf, 8) != 0) goto done;
            ctrl[i] = offtin(buf);
        }
        if (ctrl[0] < 0 || ctrl[1] < 0 || new_pos + ctrl[0] > new_size) goto done;
        /* diff block: bytes added to the old file's bytes */
        if (read_fully(dbz, out + new_pos, ctrl[0]) != 0) goto done;
        for (long long i = 0; i < ctrl[0]; i++) {
            if (old_pos + i >= 0 && old_pos + i < old_size) out[new_pos + i] += old[old_pos + i];
        }
        new_pos += ctrl[0];
        old_pos += ctrl[0];
        /* extra block: bytes copied as they are */
        if (new_pos + ctrl[1] > new_size) goto done;
        if (read_fully(ebz, out + new_pos, ctrl[1]) != 0) goto done;
        new_pos += ctrl[1];
        old_pos += ctrl[2];
    }
    FILE *nf = fopen(new_path, "wb");
    if (nf != NULL) {
        result = fwrite(out, 1, new_size, nf) == (size_t) new_size ? 0 : -5;
        if (fclose(nf) != 0) result = -5;
    } else {
        result = -5;
    }

done:
    if (cbz) BZ2_bzReadClose(&err, cbz);
    if (dbz) BZ2_bzReadClose(&err, dbz);
    if (ebz) BZ2_bzReadClose(&err, ebz);
    if (cf) fclose(cf);
    if (df) fclose(df);
    if (ef) fclose(ef);
    free(out);
    free(old);
    return result;
}

JNIEXPORT jint JNICALL Java_cn_m4399_operate_control_update_BSpatch_applyPatch(
        JNIEnv *env, jclass clazz, jstring old_dir, jstring new_dir, jstring patch_dir) {
    const char *old_path = (*env)->GetStringUTFChars(env, old_dir, NULL);
    const char *new_path = (*env)->GetStringUTFChars(env, new_dir, NULL);
    const char *patch_path = (*env)->GetStringUTFChars(env, patch_dir, NULL);
    int result = bspatch(old_path, new_path, patch_path);
    (*env)->ReleaseStringUTFChars(env, old_dir, old_path);
    (*env)->ReleaseStringUTFChars(env, new_dir, new_path);
    (*env)->ReleaseStringUTFChars(env, patch_dir, patch_path);
    return result;
}
