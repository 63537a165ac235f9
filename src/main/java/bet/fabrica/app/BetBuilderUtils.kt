/*
 * Fetches a key-masked JSON payload, decodes it into bet-builder settings and rules, prices a
 * combined bet-builder odd, and checks whether a new selection may join the existing ones.
 * loadBetBuilderConfig makes the API call on the IO dispatcher and passes the body to
 * decodeBetBuilderPayload. That function XORs every number with a key carried inside the payload
 * and builds seller settings, online settings and one rule set. validateBetBuilder runs a fixed
 * sequence of checks against a tenant config and rules, which default to DEFAULT_BUILDER_RULES,
 * and returns the first failure. calculateBetBuilderOdd combines selection prices using a tier, a
 * correlation factor and the ceiling from the tenant config.
 */
package bet.fabrica.app

import android.util.Log

import bet.fabrica.app.state.BetBuilderConfig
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

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Regras padrão
val DEFAULT_BUILDER_RULES = BetBuilderRules(
    multiselect = listOf(43000, 51000, 52000, 53000),
    conflicts = listOf(
        BetBuilderConflict(listOf(listOf(1000), listOf(2000))),
        BetBuilderConflict(listOf(listOf(1000), listOf(12000))),
        BetBuilderConflict(listOf(listOf(1000), listOf(18000, 19000, 20000, 21000, 22000, 23000, 24000, 25000))),
        BetBuilderConflict(listOf(listOf(1000), listOf(11000))),
        BetBuilderConflict(listOf(listOf(1000), listOf(29000))),
        BetBuilderConflict(listOf(listOf(1000), listOf(35000))),
        BetBuilderConflict(listOf(listOf(1000), listOf(36000))),
        BetBuilderConflict(listOf(listOf(1000), listOf(47000))),
        BetBuilderConflict(listOf(listOf(1000), listOf(49000))),
        BetBuilderConflict(listOf(listOf(1000), listOf(45000, 31000), listOf(4000))),
        BetBuilderConflict(listOf(listOf(2000), listOf(18000, 19000, 20000, 21000, 22000, 23000, 24000, 25000))),
        BetBuilderConflict(listOf(listOf(2000), listOf(11000))),
        BetBuilderConflict(listOf(listOf(2000), listOf(47000))),
        BetBuilderConflict(listOf(listOf(2000), listOf(12000))),
        BetBuilderConflict(listOf(listOf(2000), listOf(35000))),
        BetBuilderConflict(listOf(listOf(2000), listOf(29000))),
        BetBuilderConflict(listOf(listOf(2000), listOf(36000))),
        BetBuilderConflict(listOf(listOf(3000), listOf(8000))),
        BetBuilderConflict(listOf(listOf(3000), listOf(16000))),
        BetBuilderConflict(listOf(listOf(4000), listOf(34000))),
        BetBuilderConflict(listOf(listOf(4000), listOf(35000))),
        BetBuilderConflict(listOf(listOf(4000), listOf(37000))),
        BetBuilderConflict(listOf(listOf(4001), listOf(45011, 45010))),
        BetBuilderConflict(listOf(listOf(4001), listOf(44001, 44002))),
        BetBuilderConflict(listOf(listOf(4001), listOf(37002, 37004))),
        BetBuilderConflict(listOf(listOf(4000), listOf(5000))),
        BetBuilderConflict(listOf(listOf(4000), listOf(7000))),
        BetBuilderConflict(listOf(listOf(5001), listOf(39005))),
        BetBuilderConflict(listOf(listOf(6000), listOf(35000))),
        BetBuilderConflict(listOf(listOf(7001), listOf(40006))),
        BetBuilderConflict(listOf(listOf(9001), listOf(9002))),
        BetBuilderConflict(listOf(listOf(9000), listOf(39000, 40000))),
        BetBuilderConflict(listOf(listOf(9000), listOf(4000, 5000, 7000))),
        BetBuilderConflict(listOf(listOf(17001), listOf(17002))),
        BetBuilderConflict(listOf(listOf(17000), listOf(39000, 40000))),
        BetBuilderConflict(listOf(listOf(17000), listOf(4000, 5000, 7000))),
        BetBuilderConflict(listOf(listOf(10000), listOf(34000))),
        BetBuilderConflict(listOf(listOf(10000), listOf(48000))),
        BetBuilderConflict(listOf(listOf(10000), listOf(49000))),
        BetBuilderConflict(listOf(listOf(11000), listOf(12000))),
        BetBuilderConflict(listOf(listOf(11000), listOf(18000, 19000, 20000, 21000, 22000, 23000, 24000, 25000))),
        BetBuilderConflict(listOf(listOf(11000), listOf(29000))),
        BetBuilderConflict(listOf(listOf(11000), listOf(36000))),
        BetBuilderConflict(listOf(listOf(11000), listOf(47000))),
        BetBuilderConflict(listOf(listOf(12000), listOf(18000, 19000, 20000, 21000, 22000, 23000, 24000, 25000))),
        BetBuilderConflict(listOf(listOf(12000), listOf(29000))),
        BetBuilderConflict(listOf(listOf(12000), listOf(36000))),
        BetBuilderConflict(listOf(listOf(12000), listOf(47000))),
        BetBuilderConflict(listOf(listOf(18000, 19000, 20000, 21000, 22000, 23000, 24000, 25000), listOf(29000))),
        BetBuilderConflict(listOf(listOf(18000, 19000, 20000, 21000, 22000, 23000, 24000, 25000), listOf(36000))),
        BetBuilderConflict(listOf(listOf(18000, 19000, 20000, 21000, 22000, 23000, 24000, 25000), listOf(47000))),
        BetBuilderConflict(listOf(listOf(29000), listOf(35000))),
        BetBuilderConflict(listOf(listOf(29000), listOf(36000))),
        BetBuilderConflict(listOf(listOf(29000), listOf(47000))),
        BetBuilderConflict(listOf(listOf(31000), listOf(44000))),
        BetBuilderConflict(listOf(listOf(31000), listOf(45000))),
        BetBuilderConflict(listOf(listOf(32000), listOf(44000))),
        BetBuilderConflict(listOf(listOf(32000), listOf(45000))),
        BetBuilderConflict(listOf(listOf(32000), listOf(47000))),
        BetBuilderConflict(listOf(listOf(32000), listOf(45011, 45010))),
        BetBuilderConflict(listOf(listOf(32000), listOf(48000, 50000))),
        BetBuilderConflict(listOf(listOf(34000), listOf(41000))),
        BetBuilderConflict(listOf(listOf(34000), listOf(48000))),
        BetBuilderConflict(listOf(listOf(34000), listOf(39000))),
        BetBuilderConflict(listOf(listOf(35000), listOf(47000))),
        BetBuilderConflict(listOf(listOf(35000), listOf(29000))),
        BetBuilderConflict(listOf(listOf(36000), listOf(47000))),
        BetBuilderConflict(listOf(listOf(37002, 37004), listOf(45011))),
        BetBuilderConflict(listOf(listOf(37002, 37004), listOf(4001))),
        BetBuilderConflict(listOf(listOf(41000), listOf(39000))),
        BetBuilderConflict(listOf(listOf(42000), listOf(40000))),
        BetBuilderConflict(listOf(listOf(44000), listOf(45000))),
        BetBuilderConflict(listOf(listOf(47000), listOf(48000))),
        BetBuilderConflict(listOf(listOf(47000), listOf(44001, 44002))),
        BetBuilderConflict(listOf(listOf(47003, 47007), listOf(32000))),
        BetBuilderConflict(listOf(listOf(47003, 47007), listOf(4001))),
        BetBuilderConflict(listOf(listOf(48000), listOf(50000), listOf(45011, 45004, 45003))),
        BetBuilderConflict(listOf(listOf(48000), listOf(50000), listOf(44001, 44002, 47005))),
        BetBuilderConflict(listOf(listOf(48000), listOf(49000))),
        BetBuilderConflict(listOf(listOf(26000), listOf(35000))),
        BetBuilderConflict(listOf(listOf(26000), listOf(27000))),
        BetBuilderConflict(listOf(listOf(26000), listOf(28000))),
        BetBuilderConflict(listOf(listOf(27000), listOf(28000)))
    ),
    contradictions = listOf(
        BetBuilderContradiction(listOf(listOf(1001, 45010), listOf(1003, 45010))),
        BetBuilderContradiction(listOf(listOf(1001, 3002), listOf(1001, 3001), listOf(1003, 3012), listOf(1003, 3011))),
        BetBuilderContradiction(listOf(listOf(1001, 44001), listOf(1003, 44001))),
        BetBuilderContradiction(listOf(listOf(1001, 8001), listOf(1003, 16001))),
        BetBuilderContradiction(listOf(listOf(1001, 37004), listOf(1001, 37003), listOf(1003, 37002), listOf(1003, 37001)))
    ),
    strict = listOf(
        BetBuilderStrict(35000, listOf(35000, 26000, 13000, 15000, 38000, 34000)),
        BetBuilderStrict(34000, listOf(34000, 35000, 26000, 13000, 15000, 38000, 1000)),
        BetBuilderStrict(6000, listOf(6000, 13000, 15000, 38000, 26000))
    ),
    prohibited = emptyList(),
    pair_correlation = BetBuilderCorrelation(1.0f, emptyList())
)

/**
 * Every encoded number in the payload is XORed with the same key. XOR undoes itself, so applying
 * it to an encoded value returns the plain one: key 5 with value 6 gives 3.
 */
private fun decodeValue(key: Int, value: Int): Int = key xor value

/**
 * The payload is laid out by index: 0 is seller settings, 1 is online settings, 2 is the key
 * followed by multiselect ids, 3 is conflicts, 4 is contradiction pairs, 5 is strict entries, 6 is
 * prohibited ids, and 7 is the optional correlation. A missing index 0–6 or a wrong element type
 * throws from Gson, and loadBetBuilderConfig catches it.
 */
fun decodeBetBuilderPayload(payload: JsonArray): BetBuilderConfig {
    // The key sits unencoded in the first slot of the multiselect array and has to be read before
    // anything else can be decoded.
    val key = payload[2].asJsonArray[0].asInt
    val sellerConfig = decodeSettings(key, payload[0].asJsonArray)
    val onlineConfig = decodeSettings(key, payload[1].asJsonArray)

    // Index 0 is the key, not a market id, so the null-then-filterNotNull step drops exactly that
    // slot: [k, a, b] becomes [a xor k, b xor k].
    val multiselect = payload[2].asJsonArray.mapIndexed { index, el ->
        if (index == 0) null else decodeValue(key, el.asInt)
    }.filterNotNull()

    // The nesting of groups inside each conflict is kept as sent; only the leaf ids are decoded.
    val conflicts = payload[3].asJsonArray.map { conflict ->
        BetBuilderConflict(
            groups = conflict.asJsonArray.map { group ->
                group.asJsonArray.map { decodeValue(key, it.asInt) }
            }
        )
    }

    // Todos os pares formam uma única contradição
    val contradictions = listOf(
        BetBuilderContradiction(
            pairs = payload[4].asJsonArray.map { pair ->
                val arr = pair.asJsonArray
                // Elements after the second in a pair are ignored, and a pair with fewer than two
                // elements throws. All pairs go into one contradiction, but hasContradiction tests
                // each pair on its own, so this grouping does not change validation.
                listOf(decodeValue(key, arr[0].asInt), decodeValue(key, arr[1].asInt))
            }
        )
    )

    // The first element of each entry is the trigger market. The remaining elements become the
    // allowed list, with index 0 dropped the same way as in multiselect.
    val strict = payload[5].asJsonArray.map { entry ->
        val arr = entry.asJsonArray
        BetBuilderStrict(
            trigger = decodeValue(key, arr[0].asInt),
            allowed = arr.mapIndexed { i, el -> if (i == 0) null else decodeValue(key, el.asInt) }.filterNotNull()
        )
    }

    // Prohibited entries are plain market ids compared against mk_id during validation.
    val prohibited = payload[6].asJsonArray.map { decodeValue(key, it.asInt) }

    // Correlation is optional. Without index 7, a factor of 1 with no pairs is used, so
    // detectCorrelationFactor returns 1.
    val correlation = if (payload.size() > 7) {
        val raw = payload[7].asJsonArray
        // Factors are fixed-point thousandths: a value that decodes to 850 becomes 0.85.
        BetBuilderCorrelation(
            min_factor = decodeValue(key, raw[0].asInt) / 1000f,
            pairs = raw[1].asJsonArray.map { pair ->
                val arr = pair.asJsonArray
                // Each correlation pair holds two option ids and the factor applied when both are
                // selected.
                BetBuilderPair(
                    options = listOf(decodeValue(key, arr[0].asInt), decodeValue(key, arr[1].asInt)),
                    factor = decodeValue(key, arr[2].asInt) / 1000f
                )
            }
        )
    } else BetBuilderCorrelation(1f, emptyList())

    val rules = BetBuilderRules(
        multiselect = multiselect,
        conflicts = conflicts,
        contradictions = contradictions,
        strict = strict,
        prohibited = prohibited,
        pair_correlation = correlation
    )
    // Seller settings come first and online settings second, matching payload indices 0 and 1.
    return BetBuilderConfig(sellerConfig, onlineConfig, rules)
}

/**
 * dec[0] holds the enabled flag, the maximum number of selections and the ceiling, in that order.
 * dec[1] holds tier triples of selection count, item discount and fixed percent.
 */
private fun decodeSettings(key: Int, dec: com.google.gson.JsonArray): BetBuilderTenantConfig {
    val numArr = dec[0].asJsonArray
    val sfArr = dec[1].asJsonArray
    val tiers = mutableMapOf<Int, BetBuilderTier>()
    sfArr.forEach { v ->
        val e = v.asJsonArray
        // Tiers are keyed by decoded selection count, so a repeated count overwrites the earlier
        // tier.
        tiers[decodeValue(key, e[0].asInt)] = BetBuilderTier(
            item_discount = decodeValue(key, e[1].asInt) / 1000f,
            fixed_percent = decodeValue(key, e[2].asInt) / 1000f
        )
    }
    // The feature is enabled only when the flag decodes to exactly 1. The ceiling is in
    // thousandths, so 50000 becomes 50.0.
    return BetBuilderTenantConfig(
        enabled = decodeValue(key, numArr[0].asInt) == 1,
        max_hunches = decodeValue(key, numArr[1].asInt),
        ceiling = decodeValue(key, numArr[2].asInt) / 1000f,
        tiers = tiers
    )
}

// ─── Lógica de cálculo ───

private fun oddValue(selection: BetBuilderSelection): Float =
    selection.price.toFloatOrNull() ?: 1f

/**
 * Picks the tier whose key equals the selection count. Otherwise it falls back to the largest key,
 * even when the count is below it: with tiers {2, 3, 5}, a count of 4 uses tier 5. It returns null
 * only when no tiers exist.
 */
private fun resolveTier(count: Int, config: BetBuilderTenantConfig): BetBuilderTier? {
    val sortedKeys = config.tiers.keys.sorted()
    // The elvis return applies only to lastOrNull. When count is in the key list, that branch
    // already yields a non-null key.
    val key = if (count in sortedKeys) count else sortedKeys.lastOrNull() ?: return null
    return config.tiers[key]
}

/**
 * A ceiling of zero or less means no cap.
 */
private fun applyCeiling(odd: Float, config: BetBuilderTenantConfig): Float =
    if (config.ceiling > 0f) minOf(odd, config.ceiling) else odd

/**
 * Multiplies the factors of every pair whose options all appear among the selections' op_ids, then
 * clamps the result from below at min_factor. For example, pair A–B at 0.9 and pair B–C at 0.8
 * with A, B and C selected give 0.72; with min_factor 0.75 the result is 0.75.
 */
fun detectCorrelationFactor(
    selections: List<BetBuilderSelection>,
    correlation: BetBuilderCorrelation?
): Float {
    if (correlation == null || correlation.pairs.isEmpty()) return 1f
    // Selections without an op_id are ignored, and building a set makes repeated options count
    // once.
    val opIds: Set<Int> = selections.mapNotNull { it.op_id }.toSet()
    var factor = 1f
    correlation.pairs.forEach { pair ->
        if (pair.options.all { opIds.contains(it) }) factor *= pair.factor
    }
    return maxOf(factor, correlation.min_factor)
}

fun calculateBetBuilderOdd(
    selections: List<BetBuilderSelection>,
    config: BetBuilderTenantConfig,
    correlation: BetBuilderCorrelation? = null
): Float {
    // With fewer than two selections, a single one returns its own price and an empty list returns
    // 0.
    if (selections.size < 2) return selections.firstOrNull()?.let { oddValue(it) } ?: 0f
    // When there are no tiers, the result is the plain product of the prices, and discounts,
    // correlation, ceiling and rounding are all skipped.
    val tier = resolveTier(selections.size, config) ?: return selections.fold(1f) { acc, s -> acc * oddValue(s) }
    // The best single price is the lowest result allowed, so the combined odd never falls below
    // it.
    val maxOdd = selections.fold(oddValue(selections[0])) { acc, s -> maxOf(acc, oddValue(s)) }
    // Only the profit part of each price (odd minus 1) is reduced by item_discount before the
    // terms are multiplied. Prices 2.0 and 3.0 with a discount of 0.1 give 1.9 × 2.8 = 5.32.
    val productH = selections.fold(1f) { acc, s ->
        acc * ((oddValue(s) - 1f) * (1f - tier.item_discount) + 1f)
    }
    // fixed_percent reduces the combined profit: with 0.05, (5.32 − 1) × 0.95 + 1 = 5.104.
    val avgOdd = (productH - 1f) * (1f - tier.fixed_percent) + 1f
    val factor = detectCorrelationFactor(selections, correlation)
    // Correlation scales only the profit part, so a factor of 1 leaves avgOdd unchanged.
    val calculated = (avgOdd - 1f) * factor + 1f
    val capped = applyCeiling(calculated, config)
    // The floor is applied after the ceiling, so a ceiling below the best single price is
    // overridden by that price.
    val floored = maxOf(capped, maxOdd)
    // Rounds to two decimals: 5.104 becomes 5.1.
    return Math.round(floored * 100f) / 100f
}

// ─── Validador em memória ─────────────────────────────────────────────────────

fun validateBetBuilder(
    existing: List<MinimalSelection>,
    newSelection: MinimalSelection,
    rules: BetBuilderRules = DEFAULT_BUILDER_RULES,
    tenantConfig: BetBuilderTenantConfig? = null
): BetBuilderValidation {
    // Checks run in a fixed order and the first failure is returned. Without a tenant config, only
    // the rule checks run.
    if (tenantConfig != null && !tenantConfig.enabled)
        return BetBuilderValidation(false, "Bet Builder não disponível")
    // The + 1 counts the candidate: with max_hunches 3, a third selection passes and a fourth
    // fails.
    if (tenantConfig != null && existing.size + 1 > tenantConfig.max_hunches)
        return BetBuilderValidation(false, "Máximo de ${tenantConfig.max_hunches} seleções atingido")
    // Prohibition is tested on market ids only, never on option ids.
    if (rules.prohibited.contains(newSelection.mk_id))
        return BetBuilderValidation(false, "Mercado não disponível para Criar Aposta")

    // Duplicata de mercado (ignora multiselect)
    if (existing.any { it.mk_id == newSelection.mk_id } && !rules.multiselect.contains(newSelection.mk_id))
        return BetBuilderValidation(false, "Já existe uma seleção deste mercado")

    // SV disjunções de mercado
    for (cf in rules.conflicts) {
        // Each conflict rule is tested separately. hasConflict also matches option ids, so one
        // rule can mix market and option ids.
        if (hasConflict(cf, existing, newSelection))
            return BetBuilderValidation(false, "Combinação não permitida")
    }

    // SV contradições de seleção (op_ids)
    if (hasContradiction(rules.contradictions, existing, newSelection))
        return BetBuilderValidation(false, "Combinação não permitida")

    // SV strict
    violatesStrict(rules.strict, existing, newSelection)?.let { conflictMkId ->
        return BetBuilderValidation(false, "Combinação não permitida com mercado $conflictMkId")
    }

    // A selection is valid only after every check has passed.
    return BetBuilderValidation(true)
}

/**
 * Under the default rule [[1000], [45000, 31000], [4000]], markets 1000 and 4000 alone do not
 * match; adding 31000 makes every group hit, and the selection is rejected.
 */
private fun hasConflict(cf: BetBuilderConflict, existing: List<MinimalSelection>, newSel: MinimalSelection): Boolean {
    val allMkIds = existing.map { it.mk_id } + newSel.mk_id
    // Groups may list option ids (op_id) as well as market ids.
    val allIds = allMkIds + existing.mapNotNull { it.op_id } + listOfNotNull(newSel.op_id)
    // A conflict matches when every group has a market or option among existing plus new, so a
    // three-group rule needs all three. Conflicts among existing selections alone also reject any new one.
    return cf.groups.all { group -> group.any { allIds.contains(it) } }
}

/**
 * Returns true when both option ids of any two-element pair are present among the existing
 * selections plus the new one. Pairs of any other size are skipped. A contradiction already
 * present among existing selections rejects every candidate. Under the default rules, existing
 * option 1001 plus new option 3002 is rejected.
 */
private fun hasContradiction(
    contradictions: List<BetBuilderContradiction>,
    existing: List<MinimalSelection>,
    newSel: MinimalSelection
): Boolean {
    val allOpIds = existing.mapNotNull { it.op_id }.toSet() + listOfNotNull(newSel.op_id)
    for (contradiction in contradictions) {
        for (pair in contradiction.pairs) {
            if (pair.size == 2) {
                val a = pair[0]; val b = pair[1]
                if (allOpIds.contains(a) && allOpIds.contains(b)) return true
            }
        }
    }
    return false
}

/**
 * For each strict rule whose trigger market is present, every market present, the trigger
 * included, must be in the allowed list; otherwise the trigger is returned. Rules are checked in
 * list order and the first violation wins. With default trigger 6000, markets 6000 and 13000 pass,
 * but adding 1000 returns 6000.
 */
private fun violatesStrict(
    strict: List<BetBuilderStrict>,
    existing: List<MinimalSelection>,
    newSel: MinimalSelection
): Int? {
    val allMkIds = existing.map { it.mk_id } + newSel.mk_id
    for (s in strict) {
        if (!allMkIds.contains(s.trigger)) continue
        if (allMkIds.any { !s.allowed.contains(it) }) return s.trigger
    }
    return null
}

// ─── API ──────────────────────────────────────────────────────────────────────

suspend fun loadBetBuilderConfig(token: String, operator: String): BetBuilderConfig? {
    // The request and the decoding both run on the IO dispatcher. An unsuccessful response, an
    // empty body, or any exception, including one thrown while decoding a malformed payload, is
    // logged and results in null.
    return withContext(Dispatchers.IO) {
        try {
            val response = RetrofitClient.apiService.getBetBuilderPayload(token, operator)
            if (response.isSuccessful) {
                response.body()?.let { decodeBetBuilderPayload(it) }
            } else {
                // The error body is read as a string only for the log message.
                Log.d("BetBuilder", "Erro: ${response.errorBody()?.string()}")
                null
            }
        } catch (e: Exception) {
            Log.d("BetBuilder", "Erro ao carregar config: ${e.message}")
            null
        }
    }
}
