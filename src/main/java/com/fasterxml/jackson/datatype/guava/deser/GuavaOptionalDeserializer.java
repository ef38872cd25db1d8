/*
 * Reads JSON into a Guava Optional by handing the contained value to a value deserializer,
 * optionally through a polymorphic type deserializer. Jackson calls createContextual first, which
 * resolves or adapts the value deserializer for the property and returns either this instance or a
 * new immutable copy. deserialize then wraps the delegate's result. A JSON null maps to absent
 * through getNullValue, and a delegate result of null also becomes absent.
 */
package com.fasterxml.jackson.datatype.guava.deser;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;
import com.google.common.base.Optional;

import java.io.IOException;

public class GuavaOptionalDeserializer extends StdDeserializer<Optional<?>>
    implements ContextualDeserializer {
  private static final long serialVersionUID = 1L;

  /**
   * The whole Optional type, reported by getValueType and passed to the superclass.
   */
  protected final JavaType _fullType;

  /**
   * The contained value's type, used only in createContextual to find a value deserializer when
   * none was supplied.
   */
  protected final JavaType _referenceType;

  protected final TypeDeserializer _valueTypeDeserializer;

  protected final JsonDeserializer<?> _valueDeserializer;

  public GuavaOptionalDeserializer(JavaType fullType, JavaType referenceType,
      TypeDeserializer valueTypeDeser, JsonDeserializer<?> valueDeser) {
    super(fullType);
    _fullType = fullType;
    _referenceType = referenceType;
    _valueTypeDeserializer = valueTypeDeser;
    _valueDeserializer = valueDeser;
  }

  @Override
  public JavaType getValueType() {
    return _fullType;
  }

  @Override
  public Optional<?> getNullValue() {
    return Optional.absent();
  }

  /**
   * Builds a copy that shares both types but holds the resolved delegates, so the original stays
   * unchanged and can be reused for other properties.
   */
  protected GuavaOptionalDeserializer withResolved(TypeDeserializer typeDeser,
      JsonDeserializer<?> valueDeser) {
    return new GuavaOptionalDeserializer(_fullType, _referenceType, typeDeser, valueDeser);
  }

  @Override
  public JsonDeserializer<?> createContextual(DeserializationContext ctxt, BeanProperty property)
      throws JsonMappingException {
    JsonDeserializer<?> deser = _valueDeserializer;
    TypeDeserializer typeDeser = _valueTypeDeserializer;
    // If no deserializer was preset, one is looked up for the contained type; a preset one is
    // instead given the chance to adapt itself to this property.
    if (deser == null) {
      deser = ctxt.findContextualValueDeserializer(_referenceType, property);
    } else {
      deser = ctxt.handleSecondaryContextualization(deser, property);
    }
    if (typeDeser != null) {
      typeDeser = typeDeser.forProperty(property);
    }
    // Contextualization may hand back the very same objects, so an identity check detects the
    // no-change case and skips allocating a copy.
    if (deser == _valueDeserializer && typeDeser == _valueTypeDeserializer) {
      return this;
    }
    return withResolved(typeDeser, deser);
  }

  /**
   * Returns a present Optional, or absent when the contained value is null; the value goes
   * through the type deserializer when one is configured.
   */
  @Override
  public Optional<?> deserialize(JsonParser p, DeserializationContext ctxt)
      throws IOException, JsonProcessingException {
    // Expects createContextual to have run first, because _valueDeserializer may still be null
    // until then.
    TypeDeserializer typeDeser = _valueTypeDeserializer;
    return Optional.fromNullable(typeDeser == null ? _valueDeserializer.deserialize(p, ctxt)
        : _valueDeserializer.deserializeWithType(p, ctxt, typeDeser));
  }

  /**
   * Used when the Optional property itself is polymorphic. A JSON null token returns absent
   * directly. A scalar token such as a string or number carries no type-id wrapper, so it falls
   * back to plain deserialize. Any other token, including no current token, goes to the given type
   * deserializer, and a null result is wrapped as absent.
   */
  @Override
  public Optional<?> deserializeWithType(JsonParser p, DeserializationContext ctxt,
      TypeDeserializer typeDeserializer) throws IOException, JsonProcessingException {
    JsonToken t = p.getCurrentToken();
    if (t == JsonToken.VALUE_NULL) {
      return getNullValue();
    } else if (t != null && t.isScalarValue()) {
      return deserialize(p, ctxt);
    }
    return Optional.fromNullable(typeDeserializer.deserializeTypedFromAny(p, ctxt));
  }
}
