/*
 * Company identification (legal name, trade name, CNPJ, IE, IM) with getters and setters. When all
 * five columns are null, Hibernate loads the owner's field as null, so getPessoaJuridica callers
 * need a null check.
 */
package com.quatenex.gdv.model;

import javax.persistence.Embeddable;

/**
 * Dados de pessoa jurídica, gravados na tabela de quem os tem (empresa, cliente, fornecedor).
 */
@Embeddable
public class PessoaJuridica {

    private String razaosocial;
    private String nomeFantasia;
    private String cnpj;
    private String ie;
    private String im;

    public String getRazaosocial() { return razaosocial; }
    public void setRazaosocial(String razaosocial) { this.razaosocial = razaosocial; }
    public String getNomeFantasia() { return nomeFantasia; }
    public void setNomeFantasia(String nomeFantasia) { this.nomeFantasia = nomeFantasia; }
    public String getCnpj() { return cnpj; }
    public void setCnpj(String cnpj) { this.cnpj = cnpj; }
    public String getIe() { return ie; }
    public void setIe(String ie) { this.ie = ie; }
    public String getIm() { return im; }
    public void setIm(String im) { this.im = im; }
}
