package com.tordevio.sdk.util;

import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Stack;

/**
 * 
 * This abstract Parse class reads JSON from an InputStream, a String or a JsonReader.  It then
 * executes generic parse logic.  It calls the abstract preprocess/postprocess methods
 * so that sub-classes can execute code before/after the parsing engine runs.
 * 
 * Sub-classes override the handleBegin.../handleEnd... methods to take action when
 * a new array or object is encountered in order to build object data structures.
 *
 */
public abstract class AbstractJsonStreamParser {
	
	/** Log tag */
	public final static String LOG_TAG = "AbstractJsonStreamParser";
		
	/** Array stack */
	protected Stack<String> mArrayStack;
	
	/** Object stack */
	protected Stack<String> mObjectStack;
	
	public AbstractJsonStreamParser() {
	}
	
	public void parse(InputStream inputStream) throws IOException {
		
		JsonReader reader = new JsonReader(new InputStreamReader(inputStream, "UTF-8"));

		// The reader is closed even when parsing throws; closing it also closes the wrapped
		// stream, so callers must not reuse it.
		try {
			executeParseLogic(reader);
		} finally {
			reader.close();
		}
	}
	
	public void parse(String json) throws IOException {
		Log.d(LOG_TAG, "parse(String json)");
		JsonReader reader = new JsonReader(new StringReader(json));
		
		try {
			executeParseLogic(reader);
		} finally {
			reader.close();
		}
	}
	
	/**
	 * The caller keeps ownership of the reader: it is not closed here, so it can be positioned
	 * inside a larger document.
	 */
	public void parse(JsonReader reader) throws IOException {
		executeParseLogic(reader);
	}
	
	/**
	 * Runs preprocess, the token loop, then postprocess; postprocess is skipped if any step
	 * throws.
	 */
	private final void executeParseLogic(JsonReader reader) throws IOException {
		
		preprocess();
		
		// Fresh stacks on each call, so one parser instance can be reused for several documents in
		// turn.
		mArrayStack = new Stack<String>();
		mObjectStack = new Stack<String>();
		
		// Only an object or array may start the document; a bare value or an empty input throws
		// here before the loop starts.
		JsonToken firstToken = reader.peek();
		if(firstToken == JsonToken.BEGIN_OBJECT) {
			this.handleBeginObject(reader);
		} else if(firstToken == JsonToken.BEGIN_ARRAY) {
			this.handleBeginArray(reader);
		} else {
			Log.w(LOG_TAG, "Initial token is not object or array: " + firstToken);
			throw new IOException("Initial token is not object or array");
		}

		int count = 0;
		// The loop ends once both stacks are empty, that is when the root closes. The 50000 cap
		// stops the loop on very large documents, leaving the rest unread.
		while ((mObjectStack.size() > 0 || mArrayStack.size() > 0) && count < 50000 ) {
			
			JsonToken token = reader.peek();
			switch(token) {
			// A null array element is consumed without a callback.
			case NULL:
				reader.skipValue();
				break;
			case BEGIN_ARRAY:
				handleBeginArray(reader);
				break;
			case END_ARRAY:
				handleEndArray(reader);
				break;
			case BEGIN_OBJECT:
				handleBeginObject(reader);
				break;
			case END_OBJECT:
				handleEndObject(reader);
				break;
			// A field name is read first so the handlers get the name along with the value that
			// follows it.
			case NAME:
				String name = reader.nextName();
				JsonToken nextToken = reader.peek();
				if(nextToken.equals(JsonToken.BEGIN_OBJECT)) {
					this.handleBeginObject(name, reader);
				} else if(nextToken.equals(JsonToken.BEGIN_ARRAY)) {
					this.handleBeginArray(name, reader);
				} else { 
					//Attempt to parse the value
					boolean valueParsed = this.handleFieldParsing(name, reader);
					if(valueParsed == false) {
						processUnrecognizedToken(name, reader);
					}
				}
				break;
			case NUMBER:
			case BOOLEAN:
				reader.skipValue();
				break;
			// Falls through into default, so an unexpected string is logged twice.
			case STRING:
				String s = reader.nextString();
				Log.d(LOG_TAG, "Found unexpected string: " + s);
			// Any other token is only logged here and is not consumed.
			default:
				Log.w(LOG_TAG, "Unrecognized token: " + token.name()); 
				break;
			}
			
			count++;
		}
		
		// Equality with the cap is the only sign of an early stop; a document needing exactly
		// 50000 steps is reported the same way.
		if(count == 50000) {
			Log.w(LOG_TAG, "Exited parsing on Max Iterations.");
		} else {
			Log.d(LOG_TAG, "Ended parsing normally with iterations: " + count);
		}
		
		postprocess();
	}
	
	/**
	 * Call this method when you need to take action
	 * when find and array, i.e.:   "myarray" : [...]
	 * 
	 * @param name
	 * @param reader
	 * @throws IOException
	 */
	protected void handleBeginArray(String name, JsonReader reader) throws IOException {
		Log.d(LOG_TAG, "handleBeginArray(name)");
		reader.beginArray();
		Log.d(LOG_TAG, "Pushing array to stack: " + name);
		mArrayStack.push(name);
	}
	
	/**
	 * You should take action when seeing an array when you're already
	 * in the middle of an array, i.e.:
	 * [
	 * { ... },
	 * [
	 * ...
	 * ]
	 * ]
	 * 
	 * @param reader
	 * @throws IOException
	 */
	protected void handleBeginArray(JsonReader reader) throws IOException {
		Log.d(LOG_TAG, "handleBeginArray()");
		reader.beginArray();
		Log.d(LOG_TAG, "Pushing array to stack");
		// Unnamed arrays push null so the pop in handleEndArray stays paired with this push.
		mArrayStack.push(null);
	}
	
	protected void handleEndArray(JsonReader reader) throws IOException {
		Log.d(LOG_TAG, "handleEndArray()");
		reader.endArray();
		// Overrides that skip the pop break loop termination, since the loop runs until both
		// stacks are empty.
		String name = mArrayStack.pop();
		Log.d(LOG_TAG, "Popping array from stack: " + name);
	}
	
	protected void handleBeginObject(String name, JsonReader reader) throws IOException {
		Log.d(LOG_TAG, "handleBeginObject(name)");
		reader.beginObject();
		Log.d(LOG_TAG, "Pushing to object stack: " + name);
		mObjectStack.push(name);
	}
	
	protected void handleBeginObject(JsonReader reader) throws IOException {
		Log.d(LOG_TAG, "handleBeginObject()");
		reader.beginObject();
		mObjectStack.push(null);
	}
	
	protected void handleEndObject(JsonReader reader) throws IOException {
		Log.d(LOG_TAG, "handleEndObject()");
		reader.endObject();
		String name = mObjectStack.pop();
		Log.d(LOG_TAG, "Popping from object stack: " + name);
	}
	
	/**
	 * Consumes exactly one value so the next peek lands on the following name or closing bracket.
	 */
	protected void processUnrecognizedToken(String name, JsonReader reader) throws IOException {
		JsonToken nextToken = reader.peek();
		
		Log.d(LOG_TAG, "Skipping field: " + name);
		
	    switch(nextToken) {
		case NULL:
			reader.skipValue();
			break;
        case BEGIN_ARRAY:
        	reader.skipValue();
        	break;
        case BEGIN_OBJECT:
        	reader.skipValue();
        	break;
        case STRING:
        	reader.nextString();
        	break;
		case BOOLEAN:
			reader.nextBoolean();
			break;
        case NUMBER:
        	// Read as double to consume the token; the value is discarded, so precision loss does
        	// not matter.
        	reader.nextDouble();
        	break;
		default:
			Log.d(LOG_TAG, "Unrecoginzed token type: " + nextToken.name());
			break;
		}
	}
	
	/**
	 * This will get called whenever a new field is found that is
	 * a primitive.  Return true if the field was handled correctly.
	 * Return false if the field was not recognized.
	 * 
	 * @param name
	 * @param reader
	 * @return
	 */
	protected boolean handleFieldParsing(String name, JsonReader reader) throws IOException {
		return false;
	}
	
	protected abstract void preprocess();
	
	protected abstract void postprocess();
}
