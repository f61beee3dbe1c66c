/*
 * Contact block with getters and setters. When all four columns are null, Hibernate loads it as
 * null, so Empresa.getContato can return null.
 */
package com.quatenex.gdv.model;

import javax.persistence.Embeddable;

/**
 * Dados de contato da empresa, gravados na tabela da empresa.
 */
@Embeddable
public class Contato {

    private String email;
    private String telefone1;
    private String telefone2;
    private String caixaPostal;

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getTelefone1() { return telefone1; }
    public void setTelefone1(String telefone1) { this.telefone1 = telefone1; }
    public String getTelefone2() { return telefone2; }
    public void setTelefone2(String telefone2) { this.telefone2 = telefone2; }
    public String getCaixaPostal() { return caixaPostal; }
    public void setCaixaPostal(String caixaPostal) { this.caixaPostal = caixaPostal; }
}
