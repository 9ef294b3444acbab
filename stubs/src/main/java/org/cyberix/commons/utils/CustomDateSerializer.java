// Stand-in for the billing platform's CustomDateSerializer: writes a Date as ISO-8601 text with its offset.
package org.cyberix.commons.utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

public class CustomDateSerializer extends StdSerializer<Date> {

    private static final long serialVersionUID = 1L;

    public CustomDateSerializer() {
        super(Date.class);
    }

    @Override
    public void serialize(Date value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        gen.writeString(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(value));
    }
}
