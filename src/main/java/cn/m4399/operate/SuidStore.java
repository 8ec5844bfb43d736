/*
 * Keeps a suid value and a per-package flag in a properties file at "m4399SDK/.hadUsedSuid" under
 * the app's files directory. The constructor loads the file, then records its path and the current
 * package name, which is the property key for the flag. Reads come from the in-memory properties,
 * and each setter updates them and then rewrites the whole file. If the file cannot be created,
 * props stays null, reads return defaults and writes do nothing.
 */
package cn.m4399.operate;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/* Provide suid storage if it is necessary*/
public class SuidStore {
    private File suidFile;
    private Properties props;
    private String packageName;

    public SuidStore() {
        loadProperties();
        // ensureSuidFile also runs inside loadProperties, so the directory and file are checked
        // twice during construction.
        suidFile = ensureSuidFile();

        packageName = NetworkUtils.getPackageInfo(OperateCenter.getInstance().getConfig()
                .getAppContext()).packageName;
    }

    private File ensureSuidFile() {
        Context context = OperateCenter.getInstance().getConfig().getAppContext();
        File rootDir = context.getFilesDir();
        File file = null;
        if (rootDir != null) {
            String parentPath = rootDir.getAbsolutePath() + File.separator + "m4399SDK";
            File parent = new File(parentPath);
            // The mkdir result is not checked; the exists test after createNewFile decides whether
            // the file is usable.
            if (!parent.exists()) parent.mkdir();

            String childPath = parentPath + File.separator + ".hadUsedSuid";
            file = new File(childPath);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // A null result marks the file as unusable, and loadProperties then leaves props null.
            if (!file.exists()) file = null;
        }
        return file;
    }

    private void loadProperties() {
        File file = ensureSuidFile();
        if (file != null) {
            props = new Properties();
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                // A newly created empty file loads as no properties.
                props.load(fileInputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void setFlag(boolean flag) {
        String value = flag ? "true" : "false";
        saveProperty(packageName, value);
    }

    public boolean isFlagSet() {
        if (props != null) {
            // Any value other than exactly "true" counts as unset, so "TRUE" reads as false.
            String value = props.getProperty(packageName, "false");
            return "true".equals(value);
        }
        return false;
    }

    public String getSuid() {
        if (props != null) {
            // Returns "-1" when no suid is stored or the file could not be loaded.
            return props.getProperty("suid", "-1");
        }
        return "-1";
    }

    public void setSuid(String value) {
        saveProperty("suid", value);
    }

    private void saveProperty(String name, String value) {
        if (props != null) {
            props.setProperty(name, value);
            OutputStream outputStream = null;
            try {
                // store rewrites the file with every property held in memory, not just the one
                // that changed.
                outputStream = new FileOutputStream(suidFile);
                props.store(outputStream, null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
