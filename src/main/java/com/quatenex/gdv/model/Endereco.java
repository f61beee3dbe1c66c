/*
 * Address row with a setter for every field. The only owner link mapped here is empresa, so a
 * client's address is tied to the client through the cliente_id column that Cliente writes.
 */
package com.quatenex.gdv.model;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * Endereço de uma empresa, cliente ou funcionário.
 */
@Entity
public class Endereco {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String endereco;
    /**
     * Primitive int: an unset number is 0, never null.
     */
    private int numero;
    private String bairro;
    private String cidade;
    private String uf;
    private String cep;
    private String referencia;
    /**
     * Free-form kind of address; no value is checked here.
     */
    private String tipo;

    /**
     * Owning side of Empresa.enderecos: whatever is set here decides which company the row belongs
     * to. It has no getter.
     */
    @ManyToOne
    private Empresa empresa;

    public Long getId() { return id; }
    public String getEndereco() { return endereco; }
    public void setEndereco(String endereco) { this.endereco = endereco; }
    public int getNumero() { return numero; }
    public void setNumero(int numero) { this.numero = numero; }
    public String getBairro() { return bairro; }
    public void setBairro(String bairro) { this.bairro = bairro; }
    public String getCidade() { return cidade; }
    public void setCidade(String cidade) { this.cidade = cidade; }
    public String getUf() { return uf; }
    public void setUf(String uf) { this.uf = uf; }
    public String getCep() { return cep; }
    public void setCep(String cep) { this.cep = cep; }
    public String getReferencia() { return referencia; }
    public void setReferencia(String referencia) { this.referencia = referencia; }
    public String getTipo() { return tipo; }
    public void setTipo(String tipo) { this.tipo = tipo; }
    public void setEmpresa(Empresa empresa) { this.empresa = empresa; }
}
