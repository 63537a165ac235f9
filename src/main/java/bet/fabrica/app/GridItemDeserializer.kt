/*
 * Lets Gson build a concrete PrematchGridItem from a polymorphic JSON object: it reads the "type"
 * string and deserializes the same element again through the context as PrematchGridItemEvent for
 * "event" or PrematchGridItemLeague for "league"; any other value throws.
 */
package bet.fabrica.app

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException

import java.lang.reflect.Type

class GridItemDeserializer: JsonDeserializer<PrematchGridItem> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): PrematchGridItem {
        // Without an element or a context there is nothing to delegate to, so parsing stops here.
        if (json == null || context == null) {
            throw JsonParseException("Json or context is null")
        }
        val jsonObject = json.asJsonObject
        // The "type" field selects the concrete grid item class
        return when (val type = jsonObject.get("type").asString) {
            "event" -> context.deserialize<PrematchGridItemEvent>(
                json,
                PrematchGridItemEvent::class.java
            )
            "league" -> context.deserialize<PrematchGridItemLeague>(
                json,
                PrematchGridItemLeague::class.java
            )

            else -> throw JsonParseException("Unknown type: $type")
        }
    }
}
