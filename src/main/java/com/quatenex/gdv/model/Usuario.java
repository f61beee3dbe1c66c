/*
 * Stores a login account as a JPA entity. It holds a unique, non-null user name, a password, an
 * access level kept as free text, and an optional link to the Vendedor it belongs to. This side
 * owns the one-to-one association through the funcionario_id column, which Vendedor.usuario
 * mirrors through mappedBy.
 */
package com.quatenex.gdv.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

/**
 * Usuário do sistema. Níveis de acesso: "Limitado", "Administrador" e "Bloqueado".
 */
@Entity
public class Usuario {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String nivelAcesso;

    /**
     * Declared unique and not null, so when these constraints exist in the schema the database
     * rejects a second account with the same name, or one without a name, at insert.
     */
    @Column(unique = true, nullable = false)
    private String usuario;

    private String senha;

    /**
     * Owning side of the link: the foreign key funcionario_id lives in this entity's table, and
     * the employee is loaded together with the account.
     */
    @OneToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "funcionario_id")
    private Vendedor funcionario;

    public Usuario() {
    }

    /**
     * Fills in only the id; every other field stays null.
     */
    public Usuario(Long id) {
        this.id = id;
    }

    public Usuario(String nivelAcesso, String usuario, String senha, Vendedor funcionario) {
        this.nivelAcesso = nivelAcesso;
        this.usuario = usuario;
        this.senha = senha;
        this.funcionario = funcionario;
    }

    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getUsuario() { return usuario; }
    public void setUsuario(String usuario) { this.usuario = usuario; }
    public String getSenha() { return senha; }
    public void setSenha(String senha) { this.senha = senha; }
    public String getNivelAcesso() { return nivelAcesso; }
    public void setNivelAcesso(String nivelAcesso) { this.nivelAcesso = nivelAcesso; }
    public Vendedor getFuncionario() { return funcionario; }
}
