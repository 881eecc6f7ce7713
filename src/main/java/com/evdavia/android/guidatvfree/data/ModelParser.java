/*
 * Parses XML byte arrays into model objects through Gson wrapped by GsonXml, targeting either a
 * Class or a reflective Type. It can also act as an Android Handler: it parses the byte[] carried
 * in a Message and passes the result to an optional listener. Subclasses register extra adapters
 * in processGsonBuilder, which runs each time a parser is built, and a fresh GsonXml is built on
 * every parse call.
 */
package com.evdavia.android.guidatvfree.data;

import android.os.Handler;
import android.os.Message;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.stanfy.gsonxml.GsonXml;
import com.stanfy.gsonxml.GsonXmlBuilder;
import com.stanfy.gsonxml.XmlParserCreator;

import java.lang.reflect.Type;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ModelParser<T> extends Handler {
	IModelHandler<T> handler;
	Class<T> modelClass = null;
	Type modelType = null;

	/**
	 * Registers the boolean adapter, then runs the subclass hook, then wraps the builder with a
	 * pull-parser factory; setSkipRoot(false) keeps the root element, so model classes must map it
	 * too.
	 */
	private GsonXml createParser() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		BooleanTypeAdapter boolAdapter = new BooleanTypeAdapter();
		gsonBuilder.registerTypeAdapter(boolean.class, boolAdapter);

		processGsonBuilder(gsonBuilder);

		XmlParserCreator parserCreator = new XmlParserCreator() {
			@Override
			public XmlPullParser createParser() {
				try {
					return XmlPullParserFactory.newInstance().newPullParser();
				} catch (Exception e) {
					// Parser-creation failures surface as unchecked exceptions during parsing.
					throw new RuntimeException(e);
				}
			}
		};

		GsonXml gsonXml = new GsonXmlBuilder()
				.setXmlParserCreator(parserCreator).setSkipRoot(false)
				.wrap(gsonBuilder).create();

		return gsonXml;
	}

	public ModelParser(Class<T> modelClass) {
		this(modelClass, null);
	}

	public ModelParser(Class<T> modelClass, IModelHandler<T> handler) {
		this.modelClass = modelClass;
		this.handler = handler;
	}

	/**
	 * With this constructor the handler and modelClass stay null, so parse relies on modelType and
	 * handleMessage delivers to nobody.
	 */
	public ModelParser(Type modelType) {
		this.modelType = modelType;
	}

	protected void processGsonBuilder(GsonBuilder gsonBuilder) {

	}

	@Override
	public void handleMessage(Message msg) {
		// A message whose obj is not a byte[] still reaches the handler, with a null model.
		T t = msg.obj instanceof byte[] ? parse((byte[]) msg.obj) : null;
		if (handler != null) {
			handler.modelParsed(t);
		}
	}

	public T parse(byte[] data) {
		GsonXml gsonXml = createParser();
		T parsed = null;

		// modelType takes precedence over modelClass when both could apply.
		if (modelType != null) {
			// The bytes are decoded with the platform default charset.
			parsed = gsonXml.fromXml(new String(data), modelType);
		} else {
			parsed = gsonXml.fromXml(new String(data), modelClass);
		}

		return parsed;
	}

	public static class BooleanTypeAdapter implements
			JsonDeserializer<Boolean> {
		@Override
		public Boolean deserialize(JsonElement json, Type typeOfT,
				JsonDeserializationContext context) throws JsonParseException {
			String s = json.getAsString();
			// Only the exact text "1" maps to true; "0", "true" and "" all give false.
			return s != null && s.compareTo("1") == 0;
		}
	}
}
