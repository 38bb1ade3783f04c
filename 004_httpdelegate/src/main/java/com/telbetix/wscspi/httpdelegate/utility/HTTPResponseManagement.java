/*
 * Turns the body of an executed commons-httpclient method into an array of strings. process logs
 * the headers and stores a hex copy of the body in iHexResponse. Bodies with a non-multipart
 * content type take one of four single-text paths: P7M extraction, Base64 of the raw bytes,
 * charset detection, or BOM-based decoding. Multipart bodies, and bodies without a content type,
 * go to MimeMessageUtility. iHexResponse is reset on each call and read back through
 * getHexResponse, so it reflects only the most recent call.
 */
package com.telbetix.wscspi.httpdelegate.utility;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.mail.MessagingException;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.io.IOUtils;

public class HTTPResponseManagement {

   protected String iHexResponse;

   /**
    * Returns the lower-cased header value, e.g. "Text/XML" becomes "text/xml", or an empty string
    * when the header is absent or empty, so callers need no null checks.
    */
   protected String getContentType(HttpMethod method) {
      org.apache.commons.httpclient.Header header = method.getResponseHeader("Content-Type");
      if(header != null) {
         String contentType = header.getValue();
         if(contentType != null && !contentType.isEmpty()) {
            return contentType.toLowerCase();
         }
      }

      return "";
   };

   public String[] process(HttpMethod vHttpMethod, boolean aP7MExtraction, boolean aRawResponse, boolean aForceEncodingResponse) throws IOException {

      System.out.println("HTTPResponseManagement.process ");

      // Cleared first so that a response without a body does not leave the previous call's hex
      // string visible through getHexResponse.
      iHexResponse = null;
      String[] vResponseArr = null;
      org.apache.commons.httpclient.Header[] he = vHttpMethod.getResponseHeaders();
      if (he != null && he.length > 0) {
         for (int i = 0; i < he.length; i++) {
            String vMsg = he[i].toString();
            System.out.println("HttpMethod.HEADER[" + i + "]=" + vMsg);
         }
      }

      // Without a body nothing is parsed and the method returns null.
      if (vHttpMethod.getResponseBody() != null) {
         iHexResponse = Utils.bytesToHex(vHttpMethod.getResponseBody());

         if (iHexResponse != null) {
            // Only long hex strings are shortened: one of 60 characters logs its first 45 plus
            // five dots, while one of 49 is logged whole.
            System.out.println("Risposta in esadecimale: " + (iHexResponse.length() >= 50 ? iHexResponse.substring(0, 45).concat(".....") : iHexResponse));
         } else {
            System.out.println("Risposta in esadecimale: " + iHexResponse);
         }

         InputStream vInputStream = vHttpMethod.getResponseBodyAsStream();

         String contentType = getContentType(vHttpMethod);

         // An empty content type fails this test, so bodies with no Content-Type header are parsed
         // as MIME in the else branch.
         if (!"".equals(contentType) && !contentType.contains("multipart")) {

            String vResponseText = null;
            if (aP7MExtraction) {
               // The body is spooled to a temp file so the same bytes can be read again if the
               // first extraction fails.
               File vTempFile = File.createTempFile(System.currentTimeMillis() + "", ".bin");
               FileOutputStream vFOut = new FileOutputStream(vTempFile);
               int vRead = IOUtils.copy(vInputStream, vFOut);
               vFOut.flush();
               vFOut.close();
               FileInputStream vFIn = new FileInputStream(vTempFile);
               System.out.println("Risposta " + vRead + " bytes in " + vTempFile.getAbsolutePath());
               try {
                  // If extraction returns null, vResponseText stays null and the result holds a
                  // single null entry.
                  String vResponseBuffer = P7MUtility.extractContent(vFIn);
                  if (vResponseBuffer != null) {
                     vResponseText = vResponseBuffer;
                  }
               } catch (org.bouncycastle.cms.CMSException ex) {
                  ex.printStackTrace();
                  System.out.println("Estrazione P7mM fallita. Lo tratto come P7M in Base64.");

                  // Second attempt: the temp file is treated as Base64 text, decoded into a new
                  // file, and extraction is tried again.
                  File vP7MFile = P7MUtility.getBinaryFromBase64(vTempFile);
                  try {
                     FileInputStream vB64DecodedIn = new FileInputStream(vP7MFile);
                     String vResponseBuffer = P7MUtility.extractContent(vB64DecodedIn);
                     if (vResponseBuffer != null) {
                        vResponseText = vResponseBuffer;
                     }
                  } catch (org.bouncycastle.cms.CMSException ex1) {
                     ex1.printStackTrace();
                     System.out.println("Estrazione P7mM fallita. Ritorno il risultato non elaborandolo.");
                     // Both attempts failed, so the original bytes are returned as UTF-8 text
                     // without extraction.
                     FileInputStream vResultIn = new FileInputStream(vTempFile);
                     vResponseText = IOUtils.toString(vResultIn, "UTF-8");
                     vResultIn.close();
                  } finally {
                     vP7MFile.delete();
                  }
               } finally {
                  // The temp file is deleted whether extraction succeeded or not.
                  vTempFile.delete();
               }

            } else {
               // Raw responses are returned as BASE64 encoded streams
               if (aRawResponse) {
                  // The raw bytes go to disk first because Base64Encoder.encodeFile works on a
                  // file.
                  File vTempFile = File.createTempFile(System.currentTimeMillis() + "", ".bin");
                  FileOutputStream vFOut = new FileOutputStream(vTempFile);
                  IOUtils.copy(vInputStream, vFOut);
                  vFOut.flush();
                  vFOut.close();
                  // Il contenuto viene trasformato in Base64
                  byte[] b = Base64Encoder.encodeFile(vTempFile);
                  vTempFile.delete();
                  ByteArrayOutputStream baos = new ByteArrayOutputStream();
                  baos.write(b);
                  baos.close();
                  // L'encoding del Base64 e' universalmente "UTF-8"
                  String encoding = "UTF-8";
                  vResponseText = baos.toString(encoding);
               } else {
                  if (aForceEncodingResponse) {
                     System.out.println("HTTPResponseManagement - enabled encoding deduction");

                     boolean test = false;

                     org.apache.tika.parser.txt.CharsetDetector cd = new org.apache.tika.parser.txt.CharsetDetector();
                     ByteArrayOutputStream baosCD = new ByteArrayOutputStream();
                     FileOutputStream fos = null;
                     if (test) {
                        fos = new FileOutputStream(new File("/tmp/stream/_" + System.currentTimeMillis() + ".bin"));
                     }
                     // The first three bytes are kept aside so a byte-order mark can be checked
                     // after the whole body is buffered.
                     int[] bom = new int[3];
                     int count = 0;

                     while (true) {
                        int b = vInputStream.read();
                        if (b < 0) {
                           break;
                        }
                        if (count < 3) {
                           bom[count] = b;
                           count++;
                        }
                        baosCD.write(b);
                        if (test) {
                           fos.write(b);
                        }
                     }

                     // Detection runs over the whole body, including any BOM.
                     cd.setText(baosCD.toByteArray());

                     org.apache.tika.parser.txt.CharsetMatch cm = cd.detect();

                     System.out.println("HTTPResponseManagemet - charsetdetector. detected: " + cm);
                     // Without any match the text is decoded as UTF-8.
                     String vCharsetName = cm != null ? cm.getName() : "UTF-8";

                     boolean skipBom = true;

                     // With a UTF-16 BOM the two mark bytes are dropped before decoding with the
                     // detected charset; e.g. FF FE 41 00 decodes only 41 00.
                     if (skipBom && ((bom[0] == 0XFF && bom[1] == 0XFE) || (bom[0] == 0XFE && bom[1] == 0XFF))) {
                        byte[] b = new byte[baosCD.size() - 2];
                        System.arraycopy(baosCD.toByteArray(), 2, b, 0, baosCD.size() - 2);

                        vResponseText = new String(b, vCharsetName);

                     } else if (skipBom && (bom[0] == 0XEF && bom[1] == 0XBB && bom[2] == 0XBF)) {
                        // A UTF-8 BOM removes three bytes, and the rest is still decoded with the
                        // detected charset, not forced to UTF-8.
                        byte[] b = new byte[baosCD.size() - 3];
                        System.arraycopy(baosCD.toByteArray(), 3, b, 0, baosCD.size() - 3);

                        vResponseText = new String(b, vCharsetName);

                     } else {
                        // Without a BOM the whole buffer is decoded; a charset name the JVM does
                        // not support falls back to UTF-8.
                        boolean vEncodingException = false;
                        try {
                           vResponseText = baosCD.toString(vCharsetName);
                        } catch (java.io.UnsupportedEncodingException e) {
                           e.printStackTrace();
                           vEncodingException = true;
                        }

                        if (vEncodingException) {

                           // This message is printed only when the detector had returned a match.
                           if (cm != null) {
                              System.out.println("Explicitely forcing encoding: UTF-8");
                           }

                           vResponseText = baosCD.toString("UTF-8");
                        }
                     }
                     baosCD.close();
                     if (test) {
                        fos.close();
                     }

                  } else {
                     // Without detection the default is UTF-8, and only a leading BOM changes it.
                     String encoding = "UTF-8";

                     ByteArrayOutputStream baos = new ByteArrayOutputStream();

                     // Up to three bytes are read ahead; a shorter body leaves the missing ones at
                     // -1, so none of the BOM checks below can match.
                     int b0 = vInputStream.read();
                     int b1 = -1;
                     int b2 = -1;
                     if (b0 > -1) {
                        b1 = vInputStream.read();
                        if (b1 > -1) {
                           b2 = vInputStream.read();
                        }
                     }

                     // A UTF-16 BOM uses two bytes; the third byte already read is body data and
                     // is put back into the buffer.
                     if (b0 == 0XFF && b1 == 0XFE) {
                        encoding = "UTF-16LE";
                        if (b2 > -1) {
                           baos.write(b2);
                        }
                     } else if (b0 == 0XFE && b1 == 0XFF) {
                        encoding = "UTF-16BE";
                        if (b2 > -1) {
                           baos.write(b2);
                        }
                     } else if (b0 == 0XEF && b1 == 0XBB && b2 == 0XBF) {
                        // do nothing...UTF-8 BOM
                     } else {
                        // No BOM: every byte read ahead is restored in order, stopping at the
                        // first -1.
                        if (b0 > -1) {
                           baos.write(b0);
                           if (b1 > -1) {
                              baos.write(b1);
                              if (b2 > -1) {
                                 baos.write(b2);
                              }
                           }
                        }
                     }

                     while (true) {
                        int b = vInputStream.read();
                        if (b < 0) {
                           break;
                        }
                        baos.write(b);
                     }
                     baos.close();

                     System.out.println("Applying encoding: " + encoding);
                     vResponseText = baos.toString(encoding);
                  }
               }
            }

            // Every non-multipart path yields a one-element array.
            vResponseArr = new String[]{vResponseText};

         } else {
            System.out.println("HTTPResponse.process - multipart ");
            // The buffered wrapper provides the mark and reset that the fallback below relies on.
            BufferedInputStream vBuffIn = new BufferedInputStream(vInputStream);
            // If MIME parsing fails, the stream is reset to this mark and returned whole as UTF-8
            // text; the mark covers the whole body, a failed reset is only logged.
            vBuffIn.mark(Integer.MAX_VALUE);
            try {
               // Delegates to the stream overload, which returns whatever parts MimeMessageUtility
               // extracts.
               vResponseArr = process(vBuffIn);
            } catch (javax.mail.MessagingException e) {
               e.printStackTrace();
               try {
                  vBuffIn.reset();
               } catch (Exception ex) {
                  ex.printStackTrace();
               }
               // On a parse failure the whole body is returned as a single UTF-8 string.
               vResponseArr = new String[]{IOUtils.toString(vBuffIn, "UTF-8")};
            }
         }
      }

      return vResponseArr;
   }

   /**
    * Parses the stream as a MIME message, and any MessagingException reaches the caller unchanged.
    */
   public String[] process(InputStream aStream) throws MessagingException {
      return MimeMessageUtility.processResponse(aStream);
   }

   /**
    * @return the iHexResponse
    */
   public String getHexResponse() {
      // Hex of the last processed body, or null if that response had no body or process has not
      // run yet.
      return iHexResponse;
   }

}
