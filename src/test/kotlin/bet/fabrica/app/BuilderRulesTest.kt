/*
 * Unit tests of the bet builder helpers with fixed rules, tiers and tenant settings. One test
 * checks validateBetBuilder's refusal messages and which one wins when several apply. Another
 * checks the combined odd from calculateBetBuilderOdd with tiers, pair correlation, ceiling and
 * floor. A third builds an XOR-coded JSON array from readable JSON and checks that
 * decodeBetBuilderPayload restores each field of the config.
 */
package bet.fabrica.app

import bet.fabrica.app.state.BetBuilderConflict
import bet.fabrica.app.state.BetBuilderContradiction
import bet.fabrica.app.state.BetBuilderCorrelation
import bet.fabrica.app.state.BetBuilderPair
import bet.fabrica.app.state.BetBuilderRules
import bet.fabrica.app.state.BetBuilderSelection
import bet.fabrica.app.state.BetBuilderStrict
import bet.fabrica.app.state.BetBuilderTenantConfig
import bet.fabrica.app.state.BetBuilderTier
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Issue 6 job 4: the bet builder's refusals, combined odd and XOR-coded config (BetBuilderUtils). */
class BuilderRulesTest {

    /**
     * Fixed rules for the refusal cases: market 9000 is prohibited, markets 3000 and 8000 and
     * options 5001 and 6002 conflict, options 1001 and 45010 contradict, 35000 has a strict entry,
     * and 43000 may repeat.
     */
    private val rules = BetBuilderRules(
        prohibited = listOf(9000),
        conflicts = listOf(BetBuilderConflict(listOf(listOf(3000), listOf(8000))), BetBuilderConflict(listOf(listOf(5001), listOf(6002)))),
        contradictions = listOf(BetBuilderContradiction(listOf(listOf(1001, 45010)))),
        strict = listOf(BetBuilderStrict(35000, listOf(35000, 26000))),
        multiselect = listOf(43000),
    )
    /**
     * Tiers keyed by leg count; the asserted odds below match shrinking each leg's profit by
     * item_discount and the product's profit by fixed_percent.
     */
    private val tiers = mapOf(2 to BetBuilderTier(fixed_percent = 0.02f, item_discount = 0.05f), 4 to BetBuilderTier(fixed_percent = 0.05f, item_discount = 0.1f))
    private val config = BetBuilderTenantConfig(enabled = true, max_hunches = 3, ceiling = 500f, tiers = tiers)

    /**
     * The third argument is built from market and option, so sel(1000, 1001) gets "1000-1001".
     */
    private fun sel(mk: Int, op: Int?) = MinimalSelection(mk, op, "$mk-$op")
    /**
     * Returns only the reason, where null means accepted; the tenant defaults to the enabled
     * config with a maximum of 3.
     */
    private fun refusal(existing: List<MinimalSelection>, new: MinimalSelection, tenant: BetBuilderTenantConfig? = config) =
        validateBetBuilder(existing, new, rules, tenant).reason

    /**
     * Every leg is in market 1000, so only the price and the option vary; the option is what
     * correlation pairs match.
     */
    private fun leg(price: String, op: Int? = null) = BetBuilderSelection("id-$price-$op", "odd-$price-$op", 1000, op, price, "m", "o")

    @Test
    fun refusalsComeInTheirFixedOrder() {
        val casa = sel(1000, 1001)
        // The early cases also break later rules, so the order decides the message.
        assertEquals("Bet Builder não disponível", refusal(listOf(casa, casa, casa), sel(9000, 1001), config.copy(enabled = false)))
        // Three existing legs reach max_hunches 3, and that is reported before the prohibited
        // market.
        assertEquals("Máximo de 3 seleções atingido", refusal(listOf(casa, sel(3000, 3001), sel(43000, 1)), sel(9000, 1001)))
        assertEquals("Mercado não disponível para Criar Aposta", refusal(listOf(casa), sel(9000, 1001)))
        // The repeated market 3000 is reported before the 1001 and 45010 contradiction with the
        // first leg.
        assertEquals("Já existe uma seleção deste mercado", refusal(listOf(casa, sel(3000, 3001)), sel(3000, 45010)))
        assertEquals("Combinação não permitida", refusal(listOf(sel(3000, 3001)), sel(8000, 8001))) // conflicting markets
        assertEquals("Combinação não permitida", refusal(listOf(sel(5000, 5001)), sel(6000, 6002))) // conflicting options
        // The conflict names only option 6002, so 6001 passes.
        assertEquals(null, refusal(listOf(sel(5000, 5001)), sel(6000, 6001)))
        // Option 45010 contradicts the existing 1001 even though the markets differ.
        assertEquals("Combinação não permitida", refusal(listOf(casa), sel(45000, 45010))) // contradicting options
        assertEquals("Combinação não permitida com mercado 35000", refusal(listOf(sel(35000, 1)), sel(1000, 1002)))
        // Multiselect markets may repeat; without a tenant config only the rules apply.
        assertEquals(null, refusal(listOf(sel(43000, 1), casa, sel(26000, 2)), sel(43000, 2), null))
        // 8000 conflicts only with 3000, so next to a leg of market 1000 it is allowed.
        assertTrue(validateBetBuilder(listOf(casa), sel(8000, 8001), rules, config).allowed)
    }

    @Test
    fun combinedOddUsesTiersCorrelationCeilingAndFloor() {
        assertEquals(2.10f, calculateBetBuilderOdd(listOf(leg("2.10")), config), 0f) // one leg keeps its own odd
        assertEquals(6.0f, calculateBetBuilderOdd(listOf(leg("2.0"), leg("3.0")), config.copy(tiers = emptyMap())), 0.001f) // no tier: plain product
        // Matches 2.10 → 2.045 and 1.85 → 1.8075 after the 5% cut; the product 3.696 then keeps
        // 98% of its 2.696 profit, giving 3.642, or 3.64.
        assertEquals(3.64f, calculateBetBuilderOdd(listOf(leg("2.10", 1001), leg("1.85", 3002)), config), 0f) // exact tier 2
        // Each leg becomes 1.9 after the 10% cut; 1.9⁵ ≈ 24.76, and keeping 95% of the profit
        // gives 23.57.
        assertEquals(23.57f, calculateBetBuilderOdd(List(5) { leg("2.0", it) }, config), 0f) // 5 legs take the largest tier (4)
        val correlation = BetBuilderCorrelation(0.75f, listOf(BetBuilderPair(listOf(1001, 3001), 0.9f), BetBuilderPair(listOf(3001, 8001), 0.8f)))
        // Pair 1001 and 3001 applies 0.9: the legs become 2.045 and 1.9025, the product is 3.8906,
        // and 2.8906 × 0.9 × 0.98 + 1 ≈ 3.55.
        assertEquals(3.55f, calculateBetBuilderOdd(listOf(leg("2.10", 1001), leg("1.95", 3001)), config, correlation), 0f)
        // Matching pairs compound (0.9 × 0.8 = 0.72) and stop at min_factor.
        assertEquals(0.75f, detectCorrelationFactor(listOf(leg("2", 1001), leg("2", 3001), leg("2", 8001)), correlation), 0f)
        assertEquals(5.0f, calculateBetBuilderOdd(listOf(leg("3.0"), leg("3.0")), config.copy(ceiling = 5f)), 0f) // ceiling
        // The floor wins over the ceiling: the cap of 5 is below the 12.0 leg, so 12.0 is
        // returned.
        assertEquals(12.0f, calculateBetBuilderOdd(listOf(leg("12.0"), leg("1.01")), config.copy(ceiling = 5f)), 0f) // never below the highest leg
    }

    /**
     * Recurses through arrays and XORs every number with the key, keeping the nesting as it is.
     */
    private fun xor(e: JsonElement, key: Int): JsonElement =
        if (e.isJsonArray) JsonArray().also { out -> e.asJsonArray.forEach { out.add(xor(it, key)) } } else JsonPrimitive(e.asInt xor key)

    /** The server's payload: every number XOR the key, which travels first in [2]. */
    private fun payload(plain: String, key: Int): JsonArray {
        val coded = xor(JsonParser.parseString(plain), key).asJsonArray
        // The key is stored unchanged ahead of the coded items at index 2, so the decoder can read
        // it before decoding the rest.
        coded.set(2, JsonArray().also { it.add(key); it.addAll(coded[2].asJsonArray) })
        return coded
    }

    @Test
    fun xorPayloadDecodesIntoTheConfig() {
        // Readable layout: seller and online settings, multiselect, conflicts, contradictions,
        // strict, prohibited and correlation, with fractions written in thousandths.
        val plain = "[[[1,6,500000],[[2,50,20],[4,100,50]]],[[2,8,800000],[[2,40,10]]],[43000,51000],[[[1000],[2000]]]," +
            "[[1001,45010],[1003,45010]],[[35000,35000,26000]],[9000],[750,[[1001,3001,900]]]]"
        val config = decodeBetBuilderPayload(payload(plain, 48611))
        // Thousandths become fractions: ceiling 500000 gives 500, and tier [2,50,20] gives
        // fixed_percent 0.02 and item_discount 0.05, so the third number is the fixed cut.
        assertEquals(BetBuilderTenantConfig(true, 6, 500f, mapOf(2 to BetBuilderTier(0.02f, 0.05f), 4 to BetBuilderTier(0.05f, 0.1f))), config.seller)
        assertFalse(config.online.enabled) // only exactly 1 enables
        assertEquals(8, config.online.max_hunches)
        // After decoding, the multiselect entry holds only the market ids, without the key that
        // led it.
        assertEquals(listOf(43000, 51000), config.rules.multiselect)
        assertEquals(listOf(BetBuilderConflict(listOf(listOf(1000), listOf(2000)))), config.rules.conflicts)
        assertEquals(listOf(BetBuilderContradiction(listOf(listOf(1001, 45010), listOf(1003, 45010)))), config.rules.contradictions)
        assertEquals(listOf(BetBuilderStrict(35000, listOf(35000, 26000))), config.rules.strict)
        assertEquals(listOf(9000), config.rules.prohibited)
        // The correlation is read where AuthViewModel prices blocks: rules.pair_correlation.
        assertEquals(BetBuilderCorrelation(0.75f, listOf(BetBuilderPair(listOf(1001, 3001), 0.9f))), config.rules.pair_correlation)
        // Without [7] no correlation applies.
        val short = decodeBetBuilderPayload(payload(plain.substringBeforeLast(",[750") + "]", 7))
        // With no correlation entry, the factor is 1 and there are no pairs.
        assertEquals(BetBuilderCorrelation(1f, emptyList()), short.rules.pair_correlation)
    }
}
