package com.quatenex.gdv.controller;

import com.quatenex.gdv.model.Pedido;

import java.util.List;

/**
 * Acesso aos pedidos, com cliente, vendedor e itens carregados.
 */
public class PedidoDao {

    public List<Pedido> listaPedidos() {
        return Persistencia.lista("FROM Pedido p ORDER BY p.id DESC", Pedido.class);
    }
}
