package com.obroto.api.utils;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.math.BigDecimal;

/**
 * Writes a BigDecimal as a plain JSON number, never in scientific notation.
 */
public class BigDecimalSerializer extends JsonSerializer<BigDecimal> {

    @Override
    public void serialize(BigDecimal value, JsonGenerator gen, SerializerProvider serializers) throws IOException {
        // Scale is kept, so 2.50 stays 2.50, while 1E+3 is written 1000.
        gen.writeNumber(value.toPlainString());
    }
}
