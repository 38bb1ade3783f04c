/*
 * Drives HttpDelegatePlugin through PluginRunner with a POST to a LocalServer shared by the class,
 * and reads back the first row of the result table. Arguments after the plugin name and operation
 * are key=value strings. Keys with the sez. prefix carry the URL and authentication values, while
 * the other keys carry Data, header names and response options. The tests cover forwarded headers
 * and form data, each response option, an error status and basic authentication. signed builds the
 * CMS envelope that the P7M case decodes.
 */
package com.telbetix.wscspi.httpdelegate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Telbetix.smeui.wscspi.runner.PluginRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpDelegatePluginTest {

	/**
	 * Every accented letter here exists in ISO-8859-1 as a single byte, so the Latin-1 bytes
	 * differ from the UTF-8 bytes and a wrong decoding would show in the comparison.
	 */
	static final String ITALIAN = "Perché la città è più bella d'estate? Così è: caffè, pietà, virtù, però già là.";
	static LocalServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new LocalServer();
	}

	@AfterAll
	static void stop() {
		server.close();
	}

	static HashMap<String, String> run(String aPath, String... aArgs) throws Exception {
		// Three fixed arguments come before the caller's: the plugin class name, the operation,
		// and the URL setting.
		String[] vAll = new String[aArgs.length + 3];
		vAll[0] = HttpDelegatePlugin.class.getName();
		vAll[1] = "POST";
		vAll[2] = "sez.url=" + server.url(aPath);
		System.arraycopy(aArgs, 0, vAll, 3, aArgs.length);
		// Only the first row of the data table is returned, and each test reads its result columns
		// from it.
		return PluginRunner.run(vAll).getDataTable().get(0);
	}

	@Test
	void postsJsonWithInputHeadersThroughRunner() throws Exception {
		// Content-Type and X-Trace, given as plain inputs, are expected to arrive as request
		// headers, and Data as the body that /echo sends back.
		HashMap<String, String> vRow = run("/echo", "Content-Type=application/json", "X-Trace=t1", "Data={\"a\":1}");
		assertEquals("*OK", vRow.get("Status"));
		assertEquals("200", vRow.get("ResponseCode"));
		assertEquals("{\"a\":1}", vRow.get("ResponseRawText"));
		assertTrue(vRow.get("ResponseHeaders").contains("application/json"));
		assertEquals("t1", server.lastHeaders.getFirst("X-Trace"));
		assertEquals("application/json", server.lastHeaders.getFirst("Content-Type"));

		// With multipart/form-data the value is sent as a form part named "input", and the echo
		// makes that part visible in the response.
		vRow = run("/echo", "Content-Type=multipart/form-data", "Data=v1");
		assertTrue(vRow.get("ResponseRawText").contains("name=\"input\""), vRow.get("ResponseRawText"));
	}

	@Test
	void responseOptions(@TempDir Path aDir) throws Exception {
		// A snapshot of the numbered temp files, compared at the end so that none of the options
		// below may leave one behind.
		Set<String> vTemp = LocalServer.tempFiles();
		Path vFile = aDir.resolve("out/answer.json");
		// The out directory does not exist under the fresh temp dir, so the plugin must create it.
		// ResponseString then holds the path, and ResponseRawText is left out.
		HashMap<String, String> vRow = run("/echo", "Data={\"b\":2}", "ResponseFilePath=" + vFile);
		assertEquals(vFile.toString(), vRow.get("ResponseString"));
		assertEquals("{\"b\":2}", Files.readString(vFile));
		assertFalse(vRow.containsKey("ResponseRawText"));

		byte[] vBin = { 0, 1, (byte) 0xFE, (byte) 0xFF };
		server.answer("/bin", 200, "application/octet-stream", vBin);
		// The bytes 00 01 FE FF would not survive as text, so the expected raw response is their
		// Base64 form.
		assertEquals(Base64.getEncoder().encodeToString(vBin), run("/bin", "RawResponse=true").get("ResponseRawText"));

		server.answer("/latin1", 200, "text/plain", ITALIAN.getBytes(StandardCharsets.ISO_8859_1));
		// The content type names no charset, yet the forced decoding must turn the Latin-1 bytes
		// back into the same Italian text. A lone 0xFF becomes the replacement character.
		assertEquals(ITALIAN, run("/latin1", "ForceEncodingResponse=true").get("ResponseRawText"));
		server.answer("/byte", 200, "application/octet-stream", new byte[] { (byte) 0xFF });
		assertEquals("\uFFFD", run("/byte", "ForceEncodingResponse=true").get("ResponseRawText"));

		server.answer("/p7m", 200, "application/pkcs7-mime", signed("signed content"));
		// A signed envelope yields its content. A body that is not CMS at all is expected back
		// unchanged rather than as an error.
		assertEquals("signed content", run("/p7m", "P7MExtraction=true").get("ResponseRawText"));
		server.answer("/unsigned", 200, "application/pkcs7-mime", "not signed");
		assertEquals("not signed", run("/unsigned", "P7MExtraction=true").get("ResponseRawText"));
		assertEquals(vTemp, LocalServer.tempFiles());

		server.answer("/multi", 200, "multipart/mixed; boundary=XB", "--XB\r\nContent-Type: text/plain\r\n\r\nfirst\r\n--XB\r\n"
				+ "Content-Type: application/json\r\n\r\n{\"n\":2}\r\n--XB--\r\n");
		// Multipart answers become ResponsePart1, ResponsePart2 and so on, numbered from 1. Each
		// is an XML document whose Part element holds the content as text.
		vRow = run("/multi");
		assertTrue(vRow.get("ResponsePart1").contains(">first</Part>"), vRow.get("ResponsePart1"));
		assertTrue(vRow.get("ResponsePart2").contains("{\"n\":2}"), vRow.get("ResponsePart2"));
	}

	@Test
	void errorsAndAuth() throws Exception {
		server.answer("/fail", 503, "text/plain", "try later");
		// For the 503, Status is *ERROR and Value holds the reason phrase, while the code and the
		// body are still returned.
		HashMap<String, String> vRow = run("/fail");
		assertEquals("*ERROR", vRow.get("Status"));
		assertEquals("Service Unavailable", vRow.get("Value"));
		assertEquals("503", vRow.get("ResponseCode"));
		assertEquals("try later", vRow.get("ResponseRawText"));

		run("/echo", "sez.authMode=basic", "sez.authUser=u", "sez.authPassword=p");
		// dTpw is the Base64 of "u:p", the user and password joined by a colon as the Basic scheme
		// requires.
		assertEquals("Basic dTpw", server.lastHeaders.getFirst("Authorization"));

		// The request count stays unchanged, so basic mode without a user must fail before
		// anything is sent.
		int vBefore = server.requests;
		vRow = run("/echo", "sez.authMode=basic", "sez.authPassword=p");
		assertEquals("*ERROR", vRow.get("Status"));
		assertTrue(vRow.get("Value").contains("Parameters Not defined"), vRow.get("Value"));
		assertEquals(vBefore, server.requests);
	}

	/**
	 * Builds a CMS signed-data envelope that encapsulates the UTF-8 text (the true argument). It
	 * is signed with SHA256withRSA by a fresh key pair with a self-signed certificate valid for
	 * 86,400,000 ms, which is one day.
	 */
	static byte[] signed(String aText) throws Exception {
		KeyPair vKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		X500Name vName = new X500Name("CN=signer");
		ContentSigner vSigner = new JcaContentSignerBuilder("SHA256withRSA").build(vKeys.getPrivate());
		X509CertificateHolder vCert = new JcaX509v3CertificateBuilder(vName, BigInteger.ONE, new Date(),
				new Date(System.currentTimeMillis() + 86400000L), vName, vKeys.getPublic()).build(vSigner);
		CMSSignedDataGenerator vGen = new CMSSignedDataGenerator();
		vGen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build()).build(vSigner, vCert));
		return vGen.generate(new CMSProcessableByteArray(aText.getBytes(StandardCharsets.UTF_8)), true).getEncoded();
	}
}
