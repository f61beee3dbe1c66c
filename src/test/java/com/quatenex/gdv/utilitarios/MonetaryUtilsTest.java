/*
 * Checks that parseMonetaryValue reads comma-decimal text with dot thousands separators,
 * dot-decimal text and formatCurrency output, and gives BigDecimal.ZERO for blank or non-numeric
 * text.
 */
package com.quatenex.gdv.utilitarios;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class MonetaryUtilsTest {

    @Test
    void valoresDigitadosOuFormatadosVoltamAoValorCerto() {
        assertEquals(new BigDecimal("150.00"), MonetaryUtils.parseMonetaryValue("150,00"));
        assertEquals(new BigDecimal("1234.56"), MonetaryUtils.parseMonetaryValue("1.234,56"));
        // BigDecimal equals compares scale, so 12.5 must come back as 12.50, and 1234.5 must come
        // back as 1234.50 after formatting.
        assertEquals(new BigDecimal("12.50"), MonetaryUtils.parseMonetaryValue("12.5"));
        assertEquals(new BigDecimal("1234.50"), MonetaryUtils.parseMonetaryValue(MonetaryUtils.formatCurrency(new BigDecimal("1234.5"))));
        assertEquals(BigDecimal.ZERO, MonetaryUtils.parseMonetaryValue("  "));
        assertEquals(BigDecimal.ZERO, MonetaryUtils.parseMonetaryValue("abc"));
    }
}
