/*
 * Setters only; nothing in this class reads alg or typ back.
 */
package com.q1.sdk.abroad.jwt;

/**
 * The JWT header: its algorithm and type.
 */
public class HeadEntity {
    private String alg;
    private String typ;

    public void setAlg(String alg) {
        this.alg = alg;
    }

    public void setTyp(String typ) {
        this.typ = typ;
    }
}
