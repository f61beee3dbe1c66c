/*
 * Company record edited through setters and saved by EmpresaDao.registrarEmpresa. PessoaJuridica
 * and Contato columns are part of this entity's row, while addresses are separate Endereco rows
 * loaded with the company.
 */
package com.quatenex.gdv.model;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.OneToMany;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * Dados da empresa que usa o sistema, com seus endereços e a logo (BLOB).
 */
@Entity
public class Empresa {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Embedded
    private PessoaJuridica pessoaJuridica;

    @Embedded
    private Contato contato;

    /**
     * Cascade ALL makes a merge of the company also merge its addresses. The foreign key is
     * written from each Endereco.empresa, though, so setEmpresa must point to this company. An
     * address dropped from the list is not deleted.
     */
    @OneToMany(mappedBy = "empresa", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @Fetch(FetchMode.SELECT)
    private List<Endereco> enderecos = new ArrayList<>();

    // Up to 16 MB: without a length the column is BLOB(255), too small for a logo.
    @Lob
    @Column(length = 16 * 1024 * 1024)
    private byte[] fotoLogo;

    public Long getId() { return id; }
    public PessoaJuridica getPessoaJuridica() { return pessoaJuridica; }
    public void setPessoaJuridica(PessoaJuridica pessoaJuridica) { this.pessoaJuridica = pessoaJuridica; }
    public Contato getContato() { return contato; }
    public void setContato(Contato contato) { this.contato = contato; }
    public List<Endereco> getEnderecos() { return enderecos; }
    public byte[] getFotoLogo() { return fotoLogo; }
    public void setFotoLogo(byte[] fotoLogo) { this.fotoLogo = fotoLogo; }
}
