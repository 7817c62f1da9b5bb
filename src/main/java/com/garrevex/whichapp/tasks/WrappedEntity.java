package com.garrevex.whichapp.tasks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.a.c.d_2;
import org.a.c.j_2;

/**
 * Delegates every entity method to the wrapped entity except writeTo, which routes the bytes
 * through a ProgressOutputStream. length, label, uriRequest and client are only stored here.
 */
class WrappedEntity implements j_2 {
    final MessageSendTask request;
	final j_2 wrapped;
    final long length;
	final String label;
    final org.a.c.b.b.j uriRequest;
    final org.a.c.b.g client;

    WrappedEntity(MessageSendTask request, j_2 toWrap, long length, String label, org.a.c.b.b.j uriRequest, org.a.c.b.g client) {
        this.request = request;
    	this.wrapped = toWrap;
        this.length = length;
		this.label = label;
        this.uriRequest=uriRequest;
        this.client=client;
	}

	@Override
	public InputStream getContent() {
		return wrapped.getContent();
	}

	@Override
	public d_2 getContentEncoding() {
		return wrapped.getContentEncoding();
	}

	@Override
	public long getContentLength() {
		return wrapped.getContentLength();
	}

	@Override
	public d_2 getContentType() {
		return wrapped.getContentType();
	}

	@Override
	public boolean isChunked() {
		return wrapped.isChunked();
	}

	@Override
	public boolean isRepeatable() {
		return wrapped.isRepeatable();
	}

	@Override
	public boolean isStreaming() {
		return wrapped.isStreaming();
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// A new ProgressOutputStream is created on every call, so each write of the entity gets
		// its own stream.
		OutputStream outputStream = new ProgressOutputStream(this, outstream);
		wrapped.writeTo(outputStream);

	}

}
