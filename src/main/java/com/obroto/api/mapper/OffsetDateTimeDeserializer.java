/*
 * Reads the current JSON token's text and parses it as an ISO-8601 date-time with an offset such
 * as "+01:00". Text lacking an offset fails to parse.
 */
package com.obroto.api.mapper;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.time.OffsetDateTime;

public class OffsetDateTimeDeserializer extends JsonDeserializer<OffsetDateTime> {

  @Override
  public OffsetDateTime deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
    String date = p.getText();
    return OffsetDateTime.parse(date);
  }
}
