/*
 * Decompresses a gzip-encoded response body by wrapping the raw content in a GZIPInputStream.
 */
package com.arcsoft.hpay100.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class GzipEntityWrapper extends DecodingEntityWrapper {

  public GzipEntityWrapper(HttpEntity wrapped) {
    super(wrapped);
  }

  @Override
  InputStream decode(final InputStream wrapped) throws IOException {
    return new GZIPInputStream(wrapped);
  }

  @Override
  public Header getContentEncoding() {
    // The content handed out is already decompressed, so no encoding header is reported.
    return null;
  }

  @Override
  public long getContentLength() {
    // Returns -1 (unknown length) because the decompressed size is not known before reading.
    return -1;
  }
}
