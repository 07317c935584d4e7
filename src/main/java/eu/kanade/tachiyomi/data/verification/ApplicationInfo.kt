/*
 * Holds app settings read from a server reply, each with a default when the field is absent. The
 * reward range goes through a private serializer that writes an IntRange as a two-number list
 * [first, last] and reads it back the same way.
 */
package eu.kanade.tachiyomi.data.verification

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * What the server says of the app. Every field has a default, which is what an offline start gets.
 */
@Serializable
data class ApplicationInfo(
    val extensionVersion: String? = null,
    val extensionUrl11: String? = null,
    /** Minutes between two reward ads, as [first, last]. */
    @Serializable(with = IntRangeSerializer::class)
    val rewardShowRange: IntRange = 5..10,
    val rewardShowCount: Int = 0,
    val rewardAdHint: String = "",
    val enableForcedWatching: Boolean = false,
    val watchingNotCompletedHint: String = "",
    val disableAds: Boolean = false,
    val downloadUrl: String = "",
    val premiumSources: List<String> = emptyList(),
)

private object IntRangeSerializer : KSerializer<IntRange> {
    private val bounds = ListSerializer(Int.serializer())
    /**
     * The descriptor is named IntRange but has the shape of the inner list of ints.
     */
    override val descriptor = SerialDescriptor("IntRange", bounds.descriptor)

    override fun serialize(encoder: Encoder, value: IntRange) =
        encoder.encodeSerializableValue(bounds, listOf(value.first, value.last))

    /**
     * Destructuring takes list elements 0 and 1, so [5, 10] gives 5..10. Extra elements are
     * ignored. A list with fewer than two elements throws.
     */
    override fun deserialize(decoder: Decoder) =
        decoder.decodeSerializableValue(bounds).let { (first, last) -> first..last }
}
