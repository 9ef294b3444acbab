package org.cyberix.admin.web.filter;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class SecurityHeadersFilter implements Filter {

    private static final String PRAGMA = "Pragma";
    private static final String EXPIRES = "Expires";
    /**
     * Insertion order is kept, so headers are written in the order listed; the map is filled once
     * here and afterwards only read.
     */
    private static final Map<String, String> SECURITY_HEADERS = new LinkedHashMap<>();

    static {
        SECURITY_HEADERS.put("X-Content-Type-Options", "nosniff");
        SECURITY_HEADERS.put("X-Frame-Options", "SAMEORIGIN");
        SECURITY_HEADERS.put("Referrer-Policy", "strict-origin-when-cross-origin");
        SECURITY_HEADERS.put("Permissions-Policy", "camera=(), microphone=(), geolocation=()");
        SECURITY_HEADERS.put("Content-Security-Policy", "frame-ancestors 'self'");
    }

    @Override
    public void init(FilterConfig filterConfig) {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        // Only HTTP responses expose headers; anything else passes through unchanged.
        if (!(response instanceof HttpServletResponse)) {
            chain.doFilter(request, response);
            return;
        }

        removeObsoleteHeaders((HttpServletResponse) response);
        SecurityHeadersResponseWrapper wrappedResponse = new SecurityHeadersResponseWrapper((HttpServletResponse) response);
        // Writing the headers before chain.doFilter puts them in place before downstream code can
        // commit the response.
        wrappedResponse.addSecurityHeaders();
        chain.doFilter(request, wrappedResponse);
    }

    @Override
    public void destroy() {
    }

    static void removeObsoleteHeaders(HttpServletResponse response) {
        if (response.containsHeader(PRAGMA)) {
            response.setHeader(PRAGMA, null);
        }

        if (response.containsHeader(EXPIRES) && isObsoleteHeader(EXPIRES, response.getHeader(EXPIRES))) {
            response.setHeader(EXPIRES, null);
        }
    }

    // Pragma is always obsolete; Expires only when its value is "0"
    static boolean isObsoleteHeader(String name, String value) {
        // Names match case-insensitively and the value is trimmed, so (expires, " 0 ") is
        // obsolete, while ("Expires", null) or a real date is not.
        return PRAGMA.equalsIgnoreCase(name) || (EXPIRES.equalsIgnoreCase(name) && "0".equals(value == null ? null : value.trim()));
    }

    // Drops obsolete caching headers set later in the chain and re-applies the security headers after a reset
    static class SecurityHeadersResponseWrapper extends HttpServletResponseWrapper {

        SecurityHeadersResponseWrapper(HttpServletResponse response) {
            super(response);
        }

        void addSecurityHeaders() {
            // Calls super.setHeader directly, bypassing this class's filtering override.
            SECURITY_HEADERS.forEach((name, value) -> super.setHeader(name, value));
        }

        @Override
        public void setHeader(String name, String value) {
            if (!isObsoleteHeader(name, value)) {
                super.setHeader(name, value);
            }
        }

        @Override
        public void addHeader(String name, String value) {
            if (!isObsoleteHeader(name, value)) {
                super.addHeader(name, value);
            }
        }

        @Override
        public void setDateHeader(String name, long date) {
            // Date-based Expires at or before the epoch is dropped, e.g. setDateHeader("Expires",
            // 0); positive dates and other names go through.
            if (!EXPIRES.equalsIgnoreCase(name) || date > 0) {
                super.setDateHeader(name, date);
            }
        }

        @Override
        public void addDateHeader(String name, long date) {
            if (!EXPIRES.equalsIgnoreCase(name) || date > 0) {
                super.addDateHeader(name, date);
            }
        }

        @Override
        public void reset() {
            // A reset clears every header, the security ones included, so they are written again
            // at once.
            super.reset();
            addSecurityHeaders();
        }
    }
}
