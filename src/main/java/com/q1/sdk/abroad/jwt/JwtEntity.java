/*
 * Holds decoded payload claims by name and answers lookups, returning an empty-string Claim for
 * names that are absent.
 */
package com.q1.sdk.abroad.jwt;

import java.util.Map;

public class JwtEntity {
    final Map<String, Claim> tree;


    public JwtEntity(Map<String, Claim> tree) {
        this.tree = tree;
    }

    Claim getForName(String claimName) {
        if (!tree.containsKey(claimName)) {
            return new Claim("");
        }
        return tree.get(claimName);
    }
}
