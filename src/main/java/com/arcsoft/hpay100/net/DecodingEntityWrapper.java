/*
 * Wraps an HTTP entity so its body is read through a decoding stream that a subclass supplies via
 * decode. Both getContent and writeTo pull from that decoded stream. For a streaming entity, the
 * decoded stream is kept in a field so that repeated calls share one stream.
 */
package com.arcsoft.hpay100.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

abstract class DecodingEntityWrapper extends HttpEntityWrapper {
  public DecodingEntityWrapper(HttpEntity wrapped) {
    super(wrapped);
  }

  /**
   * Set lazily on the first getContent call for a streaming entity, and null until then.
   */
  private InputStream decodedStream;

  private static final int BUFFER_SIZE = 2048;

  @Override
  public InputStream getContent() throws IOException {
    // A streaming entity can only be read once, so its decoded stream is cached
    if (wrappedEntity.isStreaming()) {
      if (decodedStream == null)
        decodedStream = decode(wrappedEntity.getContent());
      return decodedStream;
    } else {
      return decode(wrappedEntity.getContent());
    }
  }

  abstract InputStream decode(final InputStream wrapped) throws IOException;

  @Override
  public void writeTo(OutputStream outstream) throws IOException {
    if (outstream == null) {
      throw new IllegalArgumentException("Output stream may not be null");
    }
    // The stream is closed in finally even when a read or write fails, and errors from close are
    // only printed.
    InputStream instream = getContent();
    try {
      byte[] buffer = new byte[BUFFER_SIZE];
      int l;
      while ((l = instream.read(buffer)) != -1) {
        outstream.write(buffer, 0, l);
      }
    } finally{
      if(instream!=null){
        try {
          instream.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
