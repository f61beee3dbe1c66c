/*
 * Sales order or quote, readable through getters. Client, seller and items are loaded with the
 * order, so everything PedidoDao.listaPedidos returns can be shown after its session has closed.
 */
package com.quatenex.gdv.model;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * Pedido de venda ou orçamento (tipo_pedido 'ORÇAMENTO'); tabela {@code pedido}.
 */
@Entity
public class Pedido {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(name = "data_pedido")
    private LocalDate dataPedido;

    /**
     * Kept as text, not a date, so no date parsing or date ordering applies to it.
     */
    private String previsaoEntrega;

    @Column(name = "tipo_pedido")
    private String tipoPedido;

    private String formaPagto;
    private String status;
    /**
     * total, desconto and frete are stored independently; this class derives none of them from the
     * others.
     */
    private BigDecimal total;
    private BigDecimal desconto;
    private BigDecimal frete;
    private String obs;

    /**
     * Eager, so getCliente and getVendedor are already filled when the order is loaded.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    private Cliente cliente;

    @ManyToOne(fetch = FetchType.EAGER)
    private Vendedor vendedor;

    /**
     * Cascade ALL saves the items with the order, but each item's pedido column comes from
     * ItemPedido.pedido, not from this list. Items are loaded eagerly by a separate select, with
     * no ORDER BY, so their order is not fixed.
     */
    @OneToMany(mappedBy = "pedido", cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @Fetch(FetchMode.SELECT)
    private List<ItemPedido> itemPedido = new ArrayList<>();

    public Long getId() { return id; }
    public LocalDate getDataPedido() { return dataPedido; }
    public String getPrevisaoEntrega() { return previsaoEntrega; }
    public String getTipoPedido() { return tipoPedido; }
    public String getFormaPagto() { return formaPagto; }
    public String getStatus() { return status; }
    public BigDecimal getTotal() { return total; }
    public BigDecimal getDesconto() { return desconto; }
    public BigDecimal getFrete() { return frete; }
    public String getObs() { return obs; }
    public Cliente getCliente() { return cliente; }
    public Vendedor getVendedor() { return vendedor; }
    public List<ItemPedido> getItemPedido() { return itemPedido; }
}
