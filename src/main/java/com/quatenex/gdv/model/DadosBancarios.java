/*
 * Bank details readable only through getters; Hibernate fills the fields directly.
 */
package com.quatenex.gdv.model;

import javax.persistence.Embeddable;

/**
 * Dados bancários de um funcionário, gravados na própria tabela do funcionário.
 */
@Embeddable
public class DadosBancarios {

    private String banco;
    private String agencia;
    private String digitoAgencia;
    private String conta;
    private String digitoConta;
    /**
     * Boxed so a missing value can be stored. isPoupanca turns both null and false into false.
     */
    private Boolean poupanca;
    private String poupancaVariacao;

    public String getBanco() { return banco; }
    public String getAgencia() { return agencia; }
    public String getDigitoAgencia() { return digitoAgencia; }
    public String getConta() { return conta; }
    public String getDigitoConta() { return digitoConta; }
    public boolean isPoupanca() { return Boolean.TRUE.equals(poupanca); }
    public String getPoupancaVariacao() { return poupancaVariacao; }
}
