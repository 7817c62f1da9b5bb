/*
 * Decorates an HttpEntity so that the request body is written through a ProgressOutputStream.
 * Every other HttpEntity method delegates unchanged to the wrapped entity. The task, length,
 * label, request and client passed in are kept in final package-visible fields.
 */
package com.garrevex.whichapp.tasks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

class WrappedEntity implements HttpEntity {
    final MessageSendTask task;
	final HttpEntity wrapped;
    final long length;
	final String label;
    final org.apache.http.client.methods.HttpPost uriRequest;
    final org.apache.http.client.HttpClient client;

    WrappedEntity(MessageSendTask task, HttpEntity toWrap, long length, String label, org.apache.http.client.methods.HttpPost uriRequest, org.apache.http.client.HttpClient client) {
        this.task = task;
    	this.wrapped = toWrap;
        this.length = length;
		this.label = label;
        this.uriRequest=uriRequest;
        this.client=client;
	}

	@Override
	public InputStream getContent() throws IOException {
		return wrapped.getContent();
	}

	@Override
	public Header getContentEncoding() {
		return wrapped.getContentEncoding();
	}

	@Override
	public long getContentLength() {
		// Reports the wrapped entity's length, not the length field.
		return wrapped.getContentLength();
	}

	@Override
	public Header getContentType() {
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
	public void consumeContent() throws IOException {
		wrapped.consumeContent();
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// A new ProgressOutputStream wraps each stream passed in and receives this entity, so it
		// can reach the stored fields while the wrapped entity writes its bytes through it.
		OutputStream outputStream = new ProgressOutputStream(this, outstream);
		wrapped.writeTo(outputStream);

	}

}
