/*
 * Adapts Jackson to Retrofit 1's Converter. fromBody turns a response stream into the exact
 * declared callback type, generics included, and toBody turns a request object into UTF-8 JSON
 * bytes.
 */
package com.miritix.rest;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

/**
 * Reads and writes Retrofit bodies as JSON with the given mapper, so services share the app's
 * mapper settings.
 */
public class JacksonConverter implements Converter {
	private static final String MIME_TYPE = "application/json; charset=UTF-8";

	private final ObjectMapper mapper;

	public JacksonConverter(ObjectMapper mapper) {
		this.mapper = mapper;
	}

	@Override
	public Object fromBody(TypedInput body, Type type) throws ConversionException {
		InputStream in = null;
		try {
			// constructType keeps type parameters, so a Callback<EntityList<Comment>> yields an
			// EntityList holding Comment objects rather than maps.
			JavaType javaType = mapper.getTypeFactory().constructType(type);
			// A Void answer may come with no body at all (204).
			if (javaType.hasRawClass(Void.class))
				return null;
			in = body.in();
			return mapper.readValue(in, javaType);
		} catch (Exception e) {
			// Every read or parse failure comes out as ConversionException, which Retrofit reports
			// to the callback as a failure.
			throw new ConversionException(e);
		} finally {
			// The stream is closed whether or not parsing worked. A failure to close is ignored,
			// so it cannot hide the result or the original error.
			if (in != null)
				try {
					in.close();
				} catch (Exception ignored) {
				}
		}
	}

	@Override
	public TypedOutput toBody(Object object) {
		try {
			return new TypedByteArray(MIME_TYPE, mapper.writeValueAsString(object).getBytes("UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
