/*
 * Order line stored with explicit snake_case column names and readable only through getters.
 */
package com.quatenex.gdv.model;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Item de um pedido; tabela {@code item_pedido}.
 */
@Entity
@Table(name = "item_pedido")
public class ItemPedido {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Loaded together with the item, so getProduto works after the session closes.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "produto_id")
    private Produto produto;

    private Integer qtde;

    @Column(name = "preco_unitario")
    private BigDecimal precoUnitario;

    @Column(name = "total_item")
    private BigDecimal totalItem;

    /**
     * Lazy and without a getter. It holds the pedido foreign key that Pedido.itemPedido maps back
     * to, so it decides which order the row belongs to.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    private Pedido pedido;

    public Long getId() { return id; }
    public Produto getProduto() { return produto; }
    public Integer getQtde() { return qtde; }
    public BigDecimal getPrecoUnitario() { return precoUnitario; }
    public BigDecimal getTotalItem() { return totalItem; }
}
