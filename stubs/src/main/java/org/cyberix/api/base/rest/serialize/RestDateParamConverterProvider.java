// Stand-in for the billing platform's converter of @RestDateParam parameters: parses ISO-8601 dates (yyyy-MM-dd, or with a time).
package org.cyberix.api.base.rest.serialize;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.ws.rs.BadRequestException;
import javax.ws.rs.ext.ParamConverter;
import javax.ws.rs.ext.ParamConverterProvider;
import javax.ws.rs.ext.Provider;

@Provider
public class RestDateParamConverterProvider implements ParamConverterProvider {

    private static final String[] PATTERNS = { "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" };

    @Override
    @SuppressWarnings("unchecked")
    public <T> ParamConverter<T> getConverter(Class<T> rawType, Type genericType, Annotation[] annotations) {
        if (!Date.class.equals(rawType)) {
            return null;
        }
        boolean marked = false;
        for (Annotation annotation : annotations) {
            marked |= annotation instanceof RestDateParam;
        }
        if (!marked) {
            return null;
        }
        return (ParamConverter<T>) new ParamConverter<Date>() {
            @Override
            public Date fromString(String value) {
                if (value == null || value.trim().isEmpty()) {
                    return null;
                }
                for (String pattern : PATTERNS) {
                    try {
                        SimpleDateFormat format = new SimpleDateFormat(pattern);
                        format.setLenient(false);
                        return format.parse(value.trim());
                    } catch (ParseException e) {
                        // next pattern
                    }
                }
                throw new BadRequestException("Invalid date: " + value);
            }

            @Override
            public String toString(Date value) {
                return value == null ? null : new SimpleDateFormat(PATTERNS[2]).format(value);
            }
        };
    }
}
