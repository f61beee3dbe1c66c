/*
 * Persists an employee record: personal data, documents, working hours, pay figures, an embedded
 * bank-data value and a list of addresses. Addresses are owned through a unidirectional
 * one-to-many joined on a vendedor_id column in the address table. With cascade and orphan
 * removal, an Endereco taken out of the list has its row deleted when the employee is saved. The
 * linked Usuario is the inverse side of the one-to-one that Usuario owns, so only
 * Usuario.funcionario decides which account points here. Most fields are read-only here; only the
 * ones the registration form edits have setters.
 */
package com.quatenex.gdv.model;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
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
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * Funcionário (vendedor) da loja; tabela {@code vendedor}.
 */
@Entity
public class Vendedor {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String nome;
    private String cpf;
    private String rg;
    private String cargo;
    private String sexo;
    private String estadoCivil;
    private String email;
    private String celular;
    private String telefone;
    private String obs;
    private String status;
    private String cnh;
    private String categoria;
    private String orgaoExpedidor;
    private LocalDate nascimento;
    private LocalDate admissao;
    private LocalDate dataExpedicao;
    private LocalTime jornadaInicio;
    private LocalTime jornadaFim;
    /**
     * salario and meta are BigDecimal to keep exact amounts; comissao is a Double.
     */
    private BigDecimal salario;
    private BigDecimal meta;
    private Double comissao;
    private String ctps;
    private String ctpsSerie;
    private String pis;

    /**
     * Many employees can share one Departamento, which is loaded together with the employee and is
     * not cascaded.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    private Departamento departamento;

    /**
     * DadosBancarios is stored in this entity's own table rather than in a separate one. Its
     * fields become columns of vendedor.
     */
    @Embedded
    private DadosBancarios dadosBancarios;

    /**
     * FetchMode.SELECT makes Hibernate load the addresses with a separate select after the
     * employee, instead of joining them into the same query. The list starts empty, so
     * getEnderecos never returns null on a new instance. Callers change it in place because there
     * is no setter.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    @JoinColumn(name = "vendedor_id")
    @Fetch(FetchMode.SELECT)
    private List<Endereco> enderecos = new ArrayList<>();

    /**
     * mappedBy makes this the inverse side. No column for the account exists in this table, and
     * the value is filled from usuario.funcionario_id when loaded.
     */
    @OneToOne(mappedBy = "funcionario")
    private Usuario usuario;

    public Vendedor() {
    }

    /**
     * Takes a primitive long, so a null id cannot be passed. Only the id is set.
     */
    public Vendedor(long id) {
        this.id = id;
    }

    public Long getId() { return id; }
    public String getNome() { return nome; }
    public void setNome(String nome) { this.nome = nome; }
    public String getCpf() { return cpf; }
    public void setCpf(String cpf) { this.cpf = cpf; }
    public LocalDate getAdmissao() { return admissao; }
    public void setAdmissao(LocalDate admissao) { this.admissao = admissao; }
    public String getCelular() { return celular; }
    public void setCelular(String celular) { this.celular = celular; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public String getSexo() { return sexo; }
    public void setSexo(String sexo) { this.sexo = sexo; }
    public String getRg() { return rg; }
    public String getCargo() { return cargo; }
    public String getEstadoCivil() { return estadoCivil; }
    public String getTelefone() { return telefone; }
    public String getObs() { return obs; }
    public String getCnh() { return cnh; }
    public String getCategoria() { return categoria; }
    public String getOrgaoExpedidor() { return orgaoExpedidor; }
    public LocalDate getNascimento() { return nascimento; }
    public LocalDate getDataExpedicao() { return dataExpedicao; }
    public LocalTime getJornadaInicio() { return jornadaInicio; }
    public LocalTime getJornadaFim() { return jornadaFim; }
    public BigDecimal getSalario() { return salario; }
    public BigDecimal getMeta() { return meta; }
    public Double getComissao() { return comissao; }
    public String getCtps() { return ctps; }
    public String getCtpsSerie() { return ctpsSerie; }
    public String getPis() { return pis; }
    public Departamento getDepartamento() { return departamento; }
    public DadosBancarios getDadosBancarios() { return dadosBancarios; }
    public List<Endereco> getEnderecos() { return enderecos; }
    public Usuario getUsuario() { return usuario; }
}
