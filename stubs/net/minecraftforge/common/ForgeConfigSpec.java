// Stand-in for Forge 47: a config spec whose values throw until its TOML file loads.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Reads the file, writing it with the defaults when missing; a value the spec refuses falls back to its default. */
    public void load(Path file) {
        try {
            Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance()).preserveInsertionOrder().build()) {
            config.load();
            for (ConfigValue<?> v : values) {
                v.load(config.get(v.path));
                config.set(v.path, v.value instanceof Enum<?> e ? e.name() : v.value);
                // Writes only the builder's comment, without the range or allowed-values lines
                // that Forge adds to the file.
                config.setComment(v.path, v.comment);
            }
            config.save();
        }
    }

    public void unload() {
        values.forEach(v -> v.loaded = false);
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String comment;

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public Builder comment(String text) {
            comment = text;
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(List.of(name)), comment, defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(List.of(name)), comment, defaultValue, min, max));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> name, List<? extends T> defaultValue, Predicate<Object> elementCheck) {
            return add(new ConfigValue<List<? extends T>>(path(name), comment, defaultValue,
                    raw -> raw instanceof List<?> l && l.stream().allMatch(elementCheck), raw -> List.copyOf((List<? extends T>) raw)));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String name, V defaultValue) {
            return add(new EnumValue<>(path(List.of(name)), comment, defaultValue));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values));
        }

        private List<String> path(List<String> name) {
            List<String> full = new ArrayList<>(path);
            full.addAll(name);
            return full;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final String comment;
        private final T defaultValue;
        private final Predicate<Object> accepts;
        private final Function<Object, T> read;
        private T value;
        private boolean loaded;

        ConfigValue(List<String> path, String comment, T defaultValue, Predicate<Object> accepts, Function<Object, T> read) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.accepts = accepts;
            this.read = read;
        }

        void load(Object raw) {
            value = raw != null && accepts.test(raw) ? read.apply(raw) : defaultValue;
            loaded = true;
        }

        @Override
        public T get() {
            if (!loaded) throw new IllegalStateException("Cannot get config value before config is loaded.");
            return value;
        }

        /**
         * Only replaces the field, unlike Forge, which also writes the value into the loaded
         * config. It does not mark the value loaded, so get still throws before a load, and the
         * next load overwrites the value.
         */
        public void set(T newValue) {
            value = newValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue, raw -> raw instanceof Boolean, raw -> (Boolean) raw);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, String comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue,
                    raw -> raw instanceof Number n && n.longValue() >= min && n.longValue() <= max, raw -> ((Number) raw).intValue());
        }
    }

    public static class EnumValue<V extends Enum<V>> extends ConfigValue<V> {
        EnumValue(List<String> path, String comment, V defaultValue) {
            // Takes only an exact constant name, unlike Forge's defineEnum, which by default also
            // takes names in another letter case.
            super(path, comment, defaultValue,
                    raw -> Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants()).anyMatch(c -> c.name().equals(raw)),
                    raw -> Enum.valueOf(defaultValue.getDeclaringClass(), (String) raw));
        }
    }
}
