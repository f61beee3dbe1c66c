/*
 * Supplier with a generated key named codigo, contact fields and PessoaJuridica columns. All of it
 * is readable only through getters.
 */
package com.quatenex.gdv.model;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * Fornecedor de produtos.
 */
@Entity
public class Fornecedor {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long codigo;

    private String email;
    private String telefone;

    /**
     * Loaded as null when all of its columns are null.
     */
    @Embedded
    private PessoaJuridica pessoaJuridica;

    public Long getCodigo() { return codigo; }
    public String getEmail() { return email; }
    public String getTelefone() { return telefone; }
    public PessoaJuridica getPessoaJuridica() { return pessoaJuridica; }
}
