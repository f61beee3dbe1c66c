/*
 * Maps a sellable item to a JPA entity. The database assigns the key on insert, so codigo stays
 * null until the entity is persisted, and it has no setter. Each product owns one Estoque row
 * through a one-to-one association that cascades every operation, so persisting or removing a
 * product does the same to its stock. Category and supplier are shared many-to-one references,
 * loaded eagerly with the product but not cascaded. Money values are BigDecimal, while commission
 * and weight are Double.
 */
package com.quatenex.gdv.model;

import java.math.BigDecimal;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

/**
 * Produto ou serviço vendido; tabela {@code produto}, com seu estoque em {@code estoque}.
 */
@Entity
public class Produto {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long codigo;

    private String descricao;
    private String marca;
    private String referencia;
    private String codigoBarras;
    /**
     * preco and precoCusto are BigDecimal so amounts keep exact decimal places instead of binary
     * floating-point approximations.
     */
    private BigDecimal preco;
    private BigDecimal precoCusto;
    private Double comissao;
    private Double peso;
    private String capacidade;
    private String dimensao;
    private String fabricacao;
    private String ncm;
    private String cor;
    private String obs;

    /**
     * With cascade ALL, the Estoque given to setEstoque is persisted in the same operation as the
     * product, so callers do not save it separately. EAGER loads it with every product query.
     */
    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    private Estoque estoque;

    /**
     * The category is not cascaded: saving a product stores only the reference to it and never
     * inserts or updates the Categoria itself. A null value leaves the product without a category.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    private Categoria categoria;

    @ManyToOne(fetch = FetchType.EAGER)
    private Fornecedor fornecedor;

    public Long getCodigo() { return codigo; }
    public String getDescricao() { return descricao; }
    public void setDescricao(String descricao) { this.descricao = descricao; }
    public String getMarca() { return marca; }
    public void setMarca(String marca) { this.marca = marca; }
    public String getReferencia() { return referencia; }
    public String getCodigoBarras() { return codigoBarras; }
    public BigDecimal getPreco() { return preco; }
    public void setPreco(BigDecimal preco) { this.preco = preco; }
    public BigDecimal getPrecoCusto() { return precoCusto; }
    public Double getComissao() { return comissao; }
    public Double getPeso() { return peso; }
    public String getCapacidade() { return capacidade; }
    public String getDimensao() { return dimensao; }
    public String getFabricacao() { return fabricacao; }
    public String getNcm() { return ncm; }
    public String getCor() { return cor; }
    public String getObs() { return obs; }
    public Estoque getEstoque() { return estoque; }
    public void setEstoque(Estoque estoque) { this.estoque = estoque; }
    public Categoria getCategoria() { return categoria; }
    public void setCategoria(Categoria categoria) { this.categoria = categoria; }
    public Fornecedor getFornecedor() { return fornecedor; }
}
