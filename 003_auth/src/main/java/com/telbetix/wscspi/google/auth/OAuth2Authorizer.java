/*
 * Exchanges a Google service-account JSON key file for an OAuth2 access token. It reads KeyType,
 * KeyPath and Scopes from the connector input and validates them. It then loads and scopes the
 * credentials and refreshes them to fetch a token. Every failure is caught and returned as an
 * *ERROR response instead of propagating, and messages go through Logger.
 */
package com.telbetix.wscspi.google.auth;

import Telbetix.smeui.wscspi.datastructure.interfaces.SezInterface;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorInput;
import Telbetix.smeui.wscspi.datastructure.wscconnector.SPIWsCConnectorResponse;

import com.google.auth.oauth2.AccessToken;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.common.collect.Lists;
import com.google.gson.JsonObject;
import com.telbetix.wscspi.google.auth.utils.Logger;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.HashMap;

public class OAuth2Authorizer {

  private SezInterface sez;
  
  public OAuth2Authorizer(SezInterface sez) {
    this.sez = sez;
  }

  public SezInterface getSez() {
    return sez;
  }

  public void setSez(SezInterface sez) {
    this.sez = sez;
  }

  public SPIWsCConnectorResponse oAuth2ServiceAccountAuth(SPIWsCConnectorInput connectorInput) {
    Logger.log(sez, "STARTING OAuth2 Service Account authorization");

    SPIWsCConnectorResponse response;
    try {
      
      String keyType = connectorInput.getData("KeyType");
      String keyPath = connectorInput.getData("KeyPath");
      String scopes = connectorInput.getData("Scopes");
      
      // Matching ignores case, so "json" passes; a null keyType fails here with "Unknown key type
      // null".
      if (!"JSON".equalsIgnoreCase(keyType)) {
        throw new Exception("Unknown key type " + keyType);
      }
      // A file that exists but cannot be read fails later in FileInputStream and still ends in the
      // catch below.
      if (keyPath == null || keyPath.isEmpty() || !Files.exists(Paths.get(keyPath)))
        throw new Exception("Missing file with path " + keyPath);
      if (scopes == null || scopes.isEmpty())
        throw new Exception("Empty scopes");
      
      // Items are not trimmed, so "a,b" gives two scopes but "a, b" keeps a leading space on the
      // second.
      String[] scopesArray = scopes.split(",");
      
      GoogleCredentials credentials;
      // The stream is closed once parsing ends; the credentials object is used after it.
      try (FileInputStream keyStream = new FileInputStream(keyPath)) {
        credentials = GoogleCredentials.fromStream(keyStream).createScoped(
            Lists.newArrayList(scopesArray));
      }
      // Performs the token request; before a refresh, getAccessToken returns null.
      credentials.refresh();

      AccessToken accessToken = credentials.getAccessToken();

      Logger.log(sez, "Access token obtained");
      
      // Example: an expiry 3,600,500 ms after now gives expires_in 3600, since integer division
      // drops the remainder.
      JsonObject jsonObject = new JsonObject();
      jsonObject.addProperty("access_token", accessToken.getTokenValue());
      // remaining validity in seconds
      jsonObject.addProperty("expires_in", (accessToken.getExpirationTime().getTime() - (new Date()).getTime()) / 1000);
      response = new SPIWsCConnectorResponse();
      addRow(response, "Status", "*OK");      
      addRow(response, "ResponseRawText", jsonObject.toString());      
    } 
    catch (Exception exc) {
      exc.printStackTrace();      
      // Exceptions without a message, as a NullPointerException often is, get the generic text
      // instead.
      String error = exc != null && exc.getMessage() != null && !exc.getMessage().isEmpty() ? exc.getMessage() : "Generic error... see logs for details"; 
      Logger.log(sez, error);
      
      response = new SPIWsCConnectorResponse();
      // Errors use the key "Value", whereas success puts its body under "ResponseRawText".
      addRow(response, "Status", "*ERROR");      
      addRow(response, "Value", error);         
    }
    
    return response;
  }
  
  /**
   * Each row is a single-entry map, so rows appear in call order with Status first.
   */
  private static void addRow(SPIWsCConnectorResponse response, String key, String value) {
    HashMap<String, String> row = new HashMap<String, String>();
    row.put(key, value);
    response.addRow(row);    
  }
}
