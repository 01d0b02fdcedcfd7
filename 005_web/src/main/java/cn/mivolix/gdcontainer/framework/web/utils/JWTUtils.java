/*
 * Pulls the user name out of a request's bearer token. resolveToken takes the Authorization header
 * and keeps the middle dot-separated segment. It decodes that segment as Base64URL JSON and wraps
 * the user_name claim in an immutable Token.
 */
package cn.mivolix.gdcontainer.framework.web.utils;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;

/**
 * 读取请求中的JWT（Authorization: Bearer ...）的声明，不校验签名
 */
public class JWTUtils {

    private static final String BEARER_PREFIX = "Bearer ";

    /**
     * Throws when the request has no bearer token or the token's payload is not Base64URL JSON.
     */
    public static Token resolveToken(HttpServletRequest request) {
        String header = request.getHeader("Authorization");
        // The prefix match is case-sensitive and needs the single space, so "bearer abc" or a bare
        // token is refused.
        if (header == null || !header.startsWith(BEARER_PREFIX)) {
            throw new IllegalArgumentException("No bearer token in the request");
        }
        // For example, "Bearer x.P.sig" splits into x, P and sig, and only P, the second part, is
        // decoded.
        String[] parts = header.substring(BEARER_PREFIX.length()).split("\\.");
        if (parts.length < 2) {
            throw new IllegalArgumentException("Malformed token");
        }
        // Java's URL decoder accepts the payload with or without padding; bad Base64 or non-JSON
        // text throws here, and a missing user_name claim gives a null username.
        JSONObject claims = JSONObject.parseObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        return new Token(claims.getString("user_name"));
    }

    public static class Token {
        private final String username;

        public Token(String username) {
            this.username = username;
        }

        public String getUsername() {
            return username;
        }
    }
}
