/*
 * Checks that a Moshi polymorphic adapter, built for the sealed Shape with "type" as the label
 * key, picks a subtype by its label when reading and writes that label when writing. It also
 * checks what happens to unknown labels and what happens when label writing is turned off. Each
 * test builds its own Moshi with the polymorphic factory added ahead of KotlinJsonAdapterFactory.
 * The polymorphic factory takes Shape itself, and the Kotlin factory reads and writes the concrete
 * data classes.
 */
package com.obledex.app.core.json

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

class PolymorphicJsonAdapterFactoryTest {
	/**
	 * Unknown has a property named type, so the default subtype keeps the label that no subtype
	 * claimed, as "triangle" in the fallback test.
	 */
	sealed class Shape {
		data class Circle(val radius: Int) : Shape()
		data class Square(val side: Int) : Shape()
		data class Unknown(val type: String?) : Shape()
	}

	/**
	 * A default subtype is set only when withDefault is true, so the same two labels can be tested
	 * with and without a fallback.
	 */
	private fun moshi(withDefault: Boolean): Moshi {
		val builder = PolymorphicJsonAdapterFactory.newBuilder(Shape::class.java, "type")
			.withSubtype(Shape.Circle::class.java, "circle")
			.withSubtype(Shape.Square::class.java, "square")
		if (withDefault) builder.defaultSubtype(Shape.Unknown::class.java)
		return Moshi.Builder().add(builder.build()).add(KotlinJsonAdapterFactory()).build()
	}

	@Test
	fun theLabelPicksTheSubtypeBothWays() {
		val adapter = moshi(withDefault = false).adapter(Shape::class.java)
		assertEquals(Shape.Square(3), adapter.fromJson("""{"type":"square","side":3}"""))
		assertEquals(Shape.Circle(2), adapter.fromJson(adapter.toJson(Shape.Circle(2))))
	}

	@Test
	fun anUnknownLabelFallsBackToTheDefaultSubtypeOrFails() {
		// The extra "sides" field is dropped rather than rejected: the expected result is just
		// Unknown("triangle").
		assertEquals(Shape.Unknown("triangle"), moshi(withDefault = true).adapter(Shape::class.java).fromJson("""{"type":"triangle","sides":3}"""))
		assertThrows(JsonDataException::class.java) {
			moshi(withDefault = false).adapter(Shape::class.java).fromJson("""{"type":"triangle"}""")
		}
	}

	@Test
	fun withoutSerializeLabelTheSubtypeIsWrittenWithoutItsLabel() {
		val factory = PolymorphicJsonAdapterFactory.newBuilder(Shape::class.java, "type")
			.serializeLabel(false)
			.withSubtype(Shape.Circle::class.java, "circle")
			.build()
		val adapter = Moshi.Builder().add(factory).add(KotlinJsonAdapterFactory()).build().adapter(Shape::class.java)
		// With serializeLabel(false) the written JSON holds only the subtype's own fields, yet
		// reading still needs the label, as the next line shows.
		assertEquals("""{"radius":2}""", adapter.toJson(Shape.Circle(2)))
		assertEquals(Shape.Circle(2), adapter.fromJson("""{"type":"circle","radius":2}"""))
	}
}
