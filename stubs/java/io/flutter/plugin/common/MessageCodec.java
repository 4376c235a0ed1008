// Stand-in for Flutter's message codec type (io.flutter): only named, nothing is encoded here.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
