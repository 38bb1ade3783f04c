/*
 * Contract for SVF content: a data structure that also carries the raw content string, a debug
 * info text and the messages set on it.
 */
package it.zenviro.transformer.svf;

import it.zenviro.loocup.connector.reader.TelbeTixMessage;
import it.zenviro.transformer.TelbetixDataStructure;

import java.util.List;

public interface TelbetixSVF extends TelbetixDataStructure {
	
	String getDebugInfo();
	void setDebugInfo(String debugInfo);
	void setMessages(List<TelbeTixMessage> messages);
	void setData(String data);
	String getData();
}
