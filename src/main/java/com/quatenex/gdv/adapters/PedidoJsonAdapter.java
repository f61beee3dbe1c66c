/*
 * Builds the JSON for a Pedido. It writes header fields with string defaults and money values as
 * strings. The cliente and vendedor are handed to whatever serializers the Gson context has for
 * their types, and each also gets a flat display name. Last comes an itens array with a recomputed
 * line total. Nothing is kept between calls.
 */
package com.quatenex.gdv.adapters;

import com.quatenex.gdv.model.ItemPedido;
import com.quatenex.gdv.model.Pedido;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.Objects;

/**
 * Adaptador personalizado para serializar um objeto {@link Pedido} para o formato JSON.
 *
 * <p>Esta implementação constrói manualmente um {@link JsonObject} para gerenciar
 * a estrutura aninhada (incluindo a lista de itens do pedido e detalhes do cliente/vendedor).</p>
 */
public class PedidoJsonAdapter implements JsonSerializer<Pedido> {

    @Override
    public JsonElement serialize(Pedido pedido, Type type, JsonSerializationContext context) {
        
        // A null pedido yields null rather than an empty object.
        if (pedido == null) {
            return null;
        }

        JsonObject jsonObject = new JsonObject();
        
        // --- Campos Básicos do Pedido (Cabeçalho) ---
        jsonObject.addProperty("id", pedido.getId());
        jsonObject.addProperty("data_pedido", pedido.getDataPedido() != null ? pedido.getDataPedido().toString() : null);
        jsonObject.addProperty("previsao_entrega", pedido.getPrevisaoEntrega());
        // A missing tipo or forma de pagamento reads "N/A" and a missing status reads "SALVO";
        // previsao_entrega is copied as it is.
        jsonObject.addProperty("tipo_pedido", Objects.toString(pedido.getTipoPedido(), "N/A"));
        jsonObject.addProperty("forma_pagamento", Objects.toString(pedido.getFormaPagto(), "N/A")); 
        jsonObject.addProperty("status", Objects.toString(pedido.getStatus(), "SALVO")); 

        // --- Valores Monetários ---
        jsonObject.addProperty("total", pedido.getTotal() != null ? pedido.getTotal().toString() : "0.00");
        // As with total, a null desconto or frete is sent as "0.00". None of these three amounts
        // is recalculated from the items.
        jsonObject.addProperty("desconto", pedido.getDesconto() != null ? pedido.getDesconto().toString() : "0.00");
        jsonObject.addProperty("frete", pedido.getFrete() != null ? pedido.getFrete().toString() : "0.00");
        jsonObject.addProperty("obs", pedido.getObs());

        // --- Detalhes Simplificados do Cliente ---
        if (pedido.getCliente() != null) {
            // context.serialize passes the cliente to the serializer the same Gson instance has
            // for its type, so the nested shape comes from there. cliente_nome beside it is a flat
            // copy of apelido, or "N/D" when apelido is null.
            jsonObject.add("cliente", context.serialize(pedido.getCliente()));
            jsonObject.addProperty("cliente_nome", Objects.toString(pedido.getCliente().getApelido(), "N/D"));
        } else {
            // With no cliente only the null cliente key is written; cliente_nome is left out
            // altogether.
            jsonObject.add("cliente", null);
        }
        
        // --- Detalhes Simplificados do Vendedor ---
        if (pedido.getVendedor() != null) {
            jsonObject.add("vendedor", context.serialize(pedido.getVendedor()));
            jsonObject.addProperty("vendedor_nome", Objects.toString(pedido.getVendedor().getNome(), "N/D"));
        } else {
            // As for cliente, a missing vendedor gives a null vendedor key and no vendedor_nome
            // key.
            jsonObject.add("vendedor", null);
        }

        // --- Lista de Itens ---
        JsonArray itensArray = new JsonArray();
        
        // A null item list leaves itens as an empty array, because the array is added after this
        // block in either case.
        if (pedido.getItemPedido() != null) {
            for (ItemPedido item : pedido.getItemPedido()) {
                
                // Items without a produto are dropped from the array entirely, so its length can
                // be smaller than the order's item list.
                if (item.getProduto() == null) continue;
                
                JsonObject itemJson = new JsonObject();
                itemJson.addProperty("item_id", item.getId());
                itemJson.addProperty("produto_id", item.getProduto().getCodigo()); 
                itemJson.addProperty("descricao", item.getProduto().getDescricao());
                itemJson.addProperty("qtde", item.getQtde());
                
                // precoUnitario and totalItem are dereferenced directly, so every item that is
                // kept must have both set.
                itemJson.addProperty("preco_unitario", item.getPrecoUnitario().toString());
                itemJson.addProperty("total_item_calculado", item.getTotalItem().toString());
                
                // CÁLCULO: Total final (Preço Unitário * Quantidade)
                BigDecimal itemQtde = BigDecimal.valueOf(item.getQtde());
                // total_final is the unit price times the quantity, computed here apart from the
                // stored totalItem; nothing checks that the two match. A price of 12.50 and a
                // whole quantity of 3 give "37.50", which keeps the price's two decimals.
                itemJson.addProperty("total_final", item.getPrecoUnitario().multiply(itemQtde).toString());

                itensArray.add(itemJson);
            }
        }
        jsonObject.add("itens", itensArray);

        return jsonObject;
    }
}
