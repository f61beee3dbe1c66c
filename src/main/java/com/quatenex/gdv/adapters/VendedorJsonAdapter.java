/*
 * Turns a Vendedor into a JsonObject of personal, document, contract and pay data, with nested
 * bank data, addresses and user login. Text fields get "N/D" or "Ativo" defaults, dates and times
 * go out as toString() text and money as decimal strings. Departamento is flattened into top-level
 * keys, while bank data and the user become nested objects. Missing optional parts are written as
 * JSON null, and addresses always form an array, possibly empty. The method keeps no state and
 * does not use the context.
 */
package com.quatenex.gdv.adapters;

import com.quatenex.gdv.model.DadosBancarios;
import com.quatenex.gdv.model.Endereco;
import com.quatenex.gdv.model.Vendedor;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Objects;

/**
 * Adaptador personalizado para serializar um objeto {@link Vendedor} para o formato JSON.
 *
 * <p>Esta implementação é manual para garantir que todos os campos essenciais
 * (incluindo listas de endereço, relacionamentos de usuário/departamento e dados
 * bancários) sejam incluídos na estrutura JSON.</p>
 */
public class VendedorJsonAdapter implements JsonSerializer<Vendedor> {

    @Override
    public JsonElement serialize(Vendedor vendedor, Type type, JsonSerializationContext context) {
        
        // A null vendedor yields null.
        if (vendedor == null) {
            return null;
        }

        JsonObject jsonObject = new JsonObject();
        
        // --- Campos de Identificação Pessoal ---
        jsonObject.addProperty("id", vendedor.getId()); 
        // nome and cpf fall back to "N/D", and status below falls back to "Ativo". rg and the
        // contact fields have no default and become JSON null when missing.
        jsonObject.addProperty("nome", Objects.toString(vendedor.getNome(), "N/D"));
        jsonObject.addProperty("cpf", Objects.toString(vendedor.getCpf(), "N/D"));
        jsonObject.addProperty("rg", vendedor.getRg());
        
        jsonObject.addProperty("status", Objects.toString(vendedor.getStatus(), "Ativo"));
        jsonObject.addProperty("cargo", vendedor.getCargo());
        jsonObject.addProperty("sexo", vendedor.getSexo());
        jsonObject.addProperty("estado_civil", vendedor.getEstadoCivil());
        jsonObject.addProperty("email", vendedor.getEmail());
        jsonObject.addProperty("celular", vendedor.getCelular());
        jsonObject.addProperty("telefone", vendedor.getTelefone());
        jsonObject.addProperty("obs", vendedor.getObs());

        // --- CNH e Documentos ---
        jsonObject.addProperty("cnh", vendedor.getCnh());
        // The value of getCategoria is published under the key cnh_categoria.
        jsonObject.addProperty("cnh_categoria", vendedor.getCategoria());
        jsonObject.addProperty("orgao_expedidor", vendedor.getOrgaoExpedidor());
        
        // Datas e horários formatados como string
        jsonObject.addProperty("nascimento", vendedor.getNascimento() != null ? vendedor.getNascimento().toString() : null);
        // Each date or time is written as its toString() text or as JSON null when unset, so a
        // missing admissao keeps its key with a null value.
        jsonObject.addProperty("admissao", vendedor.getAdmissao() != null ? vendedor.getAdmissao().toString() : null);
        jsonObject.addProperty("data_expedicao", vendedor.getDataExpedicao() != null ? vendedor.getDataExpedicao().toString() : null);
        jsonObject.addProperty("jornada_inicio", vendedor.getJornadaInicio() != null ? vendedor.getJornadaInicio().toString() : null);
        jsonObject.addProperty("jornada_fim", vendedor.getJornadaFim() != null ? vendedor.getJornadaFim().toString() : null);

        // Valores numéricos formatados como string
        jsonObject.addProperty("salario", vendedor.getSalario() != null ? vendedor.getSalario().toString() : "0.00");
        // A missing salario or meta is sent as "0.00", while a set value keeps its own scale, so
        // 2500 prints as "2500". comissao below is copied without any default.
        jsonObject.addProperty("meta", vendedor.getMeta() != null ? vendedor.getMeta().toString() : "0.00");
        jsonObject.addProperty("comissao", vendedor.getComissao());

        // --- Outros Campos ---
        jsonObject.addProperty("ctps", vendedor.getCtps());
        jsonObject.addProperty("ctps_serie", vendedor.getCtpsSerie());
        jsonObject.addProperty("pis", vendedor.getPis());
        
        // --- Departamento (id e nome no nível principal) ---
        if (vendedor.getDepartamento() != null) {
            // Department data is flattened. departamento_id and departamento_nome appear only when
            // a department exists. Otherwise a single departamento key holding null is written
            // instead, so readers must look for different key names in the two cases.
            jsonObject.addProperty("departamento_id", vendedor.getDepartamento().getId());
            jsonObject.addProperty("departamento_nome", vendedor.getDepartamento().getNome());
        } else {
            jsonObject.add("departamento", null);
        }

        // --- Dados Bancários (serializados como JSON) ---
        if (vendedor.getDadosBancarios() != null) {
            DadosBancarios db = vendedor.getDadosBancarios();
            // Bank data is nested as its own object, with poupanca taken from isPoupanca next to
            // the variation value.
            JsonObject dbJson = new JsonObject();
            
            dbJson.addProperty("banco", db.getBanco());
            dbJson.addProperty("agencia", db.getAgencia());
            dbJson.addProperty("digito_agencia", db.getDigitoAgencia());
            dbJson.addProperty("conta", db.getConta());
            dbJson.addProperty("digito_conta", db.getDigitoConta());
            dbJson.addProperty("poupanca", db.isPoupanca());
            dbJson.addProperty("poupanca_variacao", db.getPoupancaVariacao());

            jsonObject.add("dados_bancarios", dbJson);
        } else {
            // A missing DadosBancarios still writes the dados_bancarios key, holding JSON null.
            jsonObject.add("dados_bancarios", null);
        }

        // --- Endereços (Lista de objetos Endereco) ---
        if (vendedor.getEnderecos() != null && !vendedor.getEnderecos().isEmpty()) {
            JsonArray enderecosArray = new JsonArray();
            for (Endereco endereco : vendedor.getEnderecos()) {
                // Each address keeps only id, endereco, cep, cidade and tipo, in list order.
                // numero, bairro, uf and referencia, which ClienteJsonAdapter writes, are not
                // included here.
                JsonObject endJson = new JsonObject();
                endJson.addProperty("id", endereco.getId());
                endJson.addProperty("endereco", endereco.getEndereco());
                endJson.addProperty("cep", endereco.getCep());
                endJson.addProperty("cidade", endereco.getCidade());
                endJson.addProperty("tipo", endereco.getTipo());
                enderecosArray.add(endJson);
            }
            jsonObject.add("enderecos", enderecosArray);
        } else {
            // Lista nula ou vazia: envia um array vazio no JSON
            jsonObject.add("enderecos", new JsonArray()); 
        }
        
        // --- Usuário (objeto aninhado) ---
        if (vendedor.getUsuario() != null) {
            JsonObject usuarioJson = new JsonObject();
            // Only two fields of the linked user are copied: getUsuario() as login and
            // getNivelAcesso() as nivel_acesso.
            usuarioJson.addProperty("login", vendedor.getUsuario().getUsuario());
            usuarioJson.addProperty("nivel_acesso", vendedor.getUsuario().getNivelAcesso());
            jsonObject.add("usuario", usuarioJson); // Envia como objeto
        } else {
             jsonObject.add("usuario", null); // Envia o nó null se o vendedor não tiver um usuário associado
        }

        return jsonObject;
    }
}
