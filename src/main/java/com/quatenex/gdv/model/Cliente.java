/*
 * Client record that the screens read through getters only; Hibernate fills the fields directly
 * because the id annotation is on a field. Company data is kept inline with the client. Addresses
 * are separate rows, linked by a cliente_id column that this class writes, and they are loaded
 * together with the client.
 */
package com.quatenex.gdv.model;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * Cliente da loja, pessoa física ou jurídica; tabela {@code cliente}.
 */
@Entity
public class Cliente {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String tipo;
    private String status;
    private String cpf;
    private String rg;
    private String apelido;

    /**
     * Hibernate loads this field as null when all of its columns are null, so callers must check
     * it before reading the CNPJ.
     */
    @Embedded
    private PessoaJuridica pessoaJuridica;

    private String sexo;
    private String estadocivil;
    private String pai;
    private String mae;
    private String companheiro;
    private LocalDate dataCadastro;
    private LocalDate nascimento;
    private String email;
    private String celular;
    private String telefone;
    private BigDecimal limiteCredito;
    private String profissao;
    private String obs;

    /**
     * One-directional: each address's cliente_id column is written from this list. Addresses are
     * loaded eagerly by their own select and cascaded on every operation. An address removed from
     * the list is deleted on the next save.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    @JoinColumn(name = "cliente_id")
    @Fetch(FetchMode.SELECT)
    private List<Endereco> listaEndereco = new ArrayList<>();

    public Long getId() { return id; }
    public String getTipo() { return tipo; }
    public String getStatus() { return status; }
    public String getCpf() { return cpf; }
    public String getRg() { return rg; }
    public String getApelido() { return apelido; }
    public PessoaJuridica getPessoaJuridica() { return pessoaJuridica; }
    public String getSexo() { return sexo; }
    public String getEstadocivil() { return estadocivil; }
    public String getPai() { return pai; }
    public String getMae() { return mae; }
    public String getCompanheiro() { return companheiro; }
    public LocalDate getDataCadastro() { return dataCadastro; }
    public LocalDate getNascimento() { return nascimento; }
    public String getEmail() { return email; }
    public String getCelular() { return celular; }
    public String getTelefone() { return telefone; }
    public BigDecimal getLimiteCredito() { return limiteCredito; }
    public String getProfissao() { return profissao; }
    public String getObs() { return obs; }
    /**
     * Returns the live list, so changes to it reach the database on the next merge of this client.
     */
    public List<Endereco> getListaEndereco() { return listaEndereco; }
}
