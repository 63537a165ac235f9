package bet.fabrica.app

/**
 * Each style map sets the same seven keys, except SAN_TALL_LEFT and CENTER, which set only some of
 * them. DOUBLELINE uses align 1, as the LEFT maps do.
 */
private val DOUBLELINE = hashMapOf(
    "key_attributes_weight" to 1,
    "key_attributes_linespace" to 10,
    "key_attributes_textsize" to 26,
    "key_attributes_typeface" to 3,
    "key_attributes_align" to 1,
    "key_attributes_marginleft" to 0,
    "key_attributes_marginright" to 0
)

/**
 * This is the largest text size of the set: 33, against 30 for the TALL maps and 26 for NORMAL.
 */
private val SINGLELINE_CENTER = hashMapOf(
    "key_attributes_weight" to 1,
    "key_attributes_linespace" to 10,
    "key_attributes_textsize" to 33,
    "key_attributes_typeface" to 3,
    "key_attributes_align" to 0,
    "key_attributes_marginleft" to 0,
    "key_attributes_marginright" to 0
)

/**
 * This differs from NORMAL_CENTER only in weight, 0 instead of 1.
 */
private val NORMAL_BOLD_CENTER = hashMapOf(
    "key_attributes_weight" to 0,
    "key_attributes_linespace" to 10,
    "key_attributes_textsize" to 26,
    "key_attributes_typeface" to 3,
    "key_attributes_align" to 0,
    "key_attributes_marginleft" to 0,
    "key_attributes_marginright" to 0
)

private val NORMAL_CENTER = hashMapOf(
    "key_attributes_weight" to 1,
    "key_attributes_linespace" to 10,
    "key_attributes_textsize" to 26,
    "key_attributes_typeface" to 3,
    "key_attributes_align" to 0,
    "key_attributes_marginleft" to 0,
    "key_attributes_marginright" to 0
)

private val SMALL_CENTER = hashMapOf(
    "key_attributes_weight" to 1,
    "key_attributes_linespace" to 10,
    "key_attributes_textsize" to 20,
    "key_attributes_typeface" to 3,
    "key_attributes_align" to 0,
    "key_attributes_marginleft" to 0,
    "key_attributes_marginright" to 0
)

private val NORMAL_LEFT = hashMapOf(
    "key_attributes_weight" to 1,
    "key_attributes_linespace" to 10,
    "key_attributes_textsize" to 26,
    "key_attributes_typeface" to 3,
    "key_attributes_align" to 1,
    "key_attributes_marginleft" to 0,
    "key_attributes_marginright" to 0
)

private val TALL_LEFT = hashMapOf(
    "key_attributes_weight" to 2,
    "key_attributes_linespace" to 10,
    "key_attributes_textsize" to 30,
    "key_attributes_typeface" to 3,
    "key_attributes_align" to 1,
    "key_attributes_marginleft" to 0,
    "key_attributes_marginright" to 0
)

/**
 * No weight or line spacing is set here, so these keys are absent from this style.
 */
private val SAN_TALL_LEFT = hashMapOf(
    "key_attributes_textsize" to 30,
    "key_attributes_typeface" to 8,
    "key_attributes_align" to 1,
    "key_attributes_marginleft" to 0,
    "key_attributes_marginright" to 0
)

/**
 * Only this map uses align 2. The CENTER maps use 0 and the LEFT maps use 1.
 */
private val TALL_RIGHT = hashMapOf(
    "key_attributes_weight" to 2,
    "key_attributes_linespace" to 10,
    "key_attributes_textsize" to 30,
    "key_attributes_typeface" to 3,
    "key_attributes_align" to 2,
    "key_attributes_marginleft" to 0,
    "key_attributes_marginright" to 0
)

private val SAN_TALL_CENTER = hashMapOf(
    "key_attributes_weight" to 2,
    "key_attributes_linespace" to 10,
    "key_attributes_textsize" to 30,
    "key_attributes_typeface" to 8,
    "key_attributes_align" to 0,
    "key_attributes_marginleft" to 0,
    "key_attributes_marginright" to 0
)

private val TALL_CENTER = hashMapOf(
    "key_attributes_weight" to 2,
    "key_attributes_linespace" to 10,
    "key_attributes_textsize" to 30,
    "key_attributes_typeface" to 3,
    "key_attributes_align" to 0,
    "key_attributes_marginleft" to 0,
    "key_attributes_marginright" to 0
)

/**
 * This map holds only alignment and margins. Size, weight and typeface are left unset.
 */
private val CENTER = hashMapOf(
    "key_attributes_align" to 0,
    "key_attributes_marginleft" to 0,
    "key_attributes_marginright" to 0
)

/**
 * Each getter returns the shared map itself, not a copy. A caller that edits it changes that style
 * for every later use.
 */
fun getDOUBLELINE(): HashMap<String, Int> {
    return DOUBLELINE
}



fun getSINGLELINE_CENTER (): HashMap<String, Int> {
    return SINGLELINE_CENTER
}



fun getNORMAL_BOLD_CENTER (): HashMap<String, Int>{
    return NORMAL_BOLD_CENTER
}



fun getNORMAL_CENTER (): HashMap<String, Int>{
    return NORMAL_CENTER
}



fun getSMALL_CENTER (): HashMap<String, Int>{
    return SMALL_CENTER
}

fun getNORMAL_LEFT(): HashMap<String, Int>  {
    return NORMAL_LEFT
}

fun getTALL_LEFT(): HashMap<String, Int> {
    return TALL_LEFT
}

fun getSAN_TALL_LEFT () : HashMap<String, Int> {
    return SAN_TALL_LEFT
}

fun getTALL_RIGHT (): HashMap<String, Int> {
    return TALL_RIGHT
}

fun getSAN_TALL_CENTER (): HashMap<String, Int> {
    return SAN_TALL_CENTER
}

fun getTALL_CENTER (): HashMap<String, Int>{
    return TALL_CENTER
}

fun getCENTER (): HashMap<String, Int>{
    return CENTER
}
