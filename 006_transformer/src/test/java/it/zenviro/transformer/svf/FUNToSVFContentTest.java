/*
 * Tests FUNToSVFContent against a Connection built on fixed XML: one answer must fill data,
 * messages, setup, variables and debug info, and malformed XML must fail with the answer text
 * attached.
 */
package it.zenviro.transformer.svf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telbetix.telbetix.connector.Connection;
import com.telbetix.telbetix.connector.fun.FUN;

import it.zenviro.transformer.ConversionException;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FUNToSVFContentTest {

	/**
	 * Shared FUN whose text is expected to appear in the debug info.
	 */
	private static final FUN FUN = new FUN("F(EXB;X;Y)");

	@Test
	void transformReadsContentThenFlushesForMessagesSetupAndVariables() {
		String xml = "<Base><Setup Title=\"T\"><Graph Type=\"Bar\"/></Setup>"
				+ "<Variables><Variable Name=\"Year\" Value=\"2024\"/></Variables>"
				+ "<Contenuto>dropped<![CDATA[A;1]]><![CDATA[|B;2]]></Contenuto><Contenuto><![CDATA[later]]></Contenuto>"
				+ "<Messaggi><Messaggio Text=\"after content\"/></Messaggi></Base>";
		TelbetixSVFImpl svf = (TelbetixSVFImpl) new FUNToSVFContent(new Connection(xml)).transform(FUN);
		// Only the CDATA of the first Contenuto counts: the plain text and the second Contenuto
		// are expected absent, and the two CDATA pieces join with no separator.
		assertEquals("A;1|B;2", svf.getData());
		// The Messaggio comes after Contenuto, so it is found only by reading on to the end of the
		// stream.
		assertEquals(List.of(Map.of("Text", "after content")), svf.getMessages());
		// Setup maps each element, itself included, to its attributes.
		assertEquals(Map.of("Setup", Map.of("Title", "T"), "Graph", Map.of("Type", "Bar")), svf.getSetup());
		assertEquals(Map.of("Year", "2024"), svf.getVariables());
		assertTrue(svf.getDebugInfo().contains("F(EXB;X;Y)"));
	}

	@Test
	void malformedXmlRaisesConversionExceptionWithTheText() {
		// Messaggi is never closed, so parsing fails at the closing Base.
		String xml = "<Base><Contenuto><![CDATA[A]]></Contenuto><Messaggi></Base>";
		ConversionException e = assertThrows(ConversionException.class,
				() -> new FUNToSVFContent(new Connection(xml)).transform(FUN));
		// The exception must carry the whole answer text.
		assertEquals(xml, e.getXml());
	}
}
