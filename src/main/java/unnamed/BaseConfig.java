package unnamed;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base for configs that inherit unset values from other configs of the same type, listed by id in
 * baseIds.
 */
abstract class BaseConfig<T extends BaseConfig> {
  @Expose
  @SerializedName("id")
  private String id;
  @Expose
  @SerializedName("baseIds")
  private List<String> baseIds;

  /**
   * Built from baseIds by resolveBaseConfigs in baseIds order; findValue takes the first valid
   * value in that order.
   */
  List<T> baseConfigs;

  String getId() {
    return id;
  }

  void setId(String id) {
    this.id = id;
  }

  List<String> getBaseIds() {
    return baseIds;
  }

  /**
   * Null is ignored; duplicates are kept.
   */
  void addBaseConfig(T config) {
    if (config == null) {
      return;
    }
    if (baseConfigs == null) {
      baseConfigs = new ArrayList<>();
    }
    baseConfigs.add(config);
  }

  void addBaseId(String baseId) {
    if (TextUtils.isEmpty(baseId)) {
      return;
    }
    if (baseIds == null) {
      baseIds = new ArrayList<>();
    }
    baseIds.add(baseId);
  }

  void copyBaseIds(BaseConfig config) {
    List<String> baseIds = config.baseIds;
    if (CollectionUtils.isNotEmpty(baseIds)) {
      for (String baseId : baseIds) {
        addBaseId(baseId);
      }
    }
  }

  /**
   * The first match wins, scanning the collections in the order given; an empty id never matches.
   */
  private T findConfigById(String id, Collection<T>... taskCollections) {
    if (TextUtils.isEmpty(id)) {
      return null;
    }
    for (Collection<T> taskCollection : taskCollections) {
      if (CollectionUtils.isNotEmpty(taskCollection)) {
        for (BaseConfig config : taskCollection) {
          if (config != null) {
            if (TextUtils.equals(id, config.getId())) {
              return (T) config;
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * With no collections, the previous links stay untouched. Otherwise they are rebuilt, and ids
   * with no match are dropped.
   */
  void resolveBaseConfigs(Collection<T>... taskCollections) {
    if (CollectionUtils.isEmptyArray(taskCollections)) {
      return;
    }
    if (baseConfigs != null) {
      baseConfigs.clear();
    } else {
      baseConfigs = new ArrayList<>();
    }
    if (CollectionUtils.isNotEmpty(baseIds)) {
      for (String baseId : baseIds) {
        T config = findConfigById(baseId, taskCollections);
        if (config != null) {
          baseConfigs.add(config);
        }
      }
    }
  }

  <V> V findValue(T config, Extractor<? super T, V> extractor, V defaultValue) {
    // Own value first, then each base's own field. A base's bases are not consulted, so
    // inheritance is one level deep.
    V value = extractor.extract(config);
    if (extractor.isValid(value)) {
      return value;
    }
    if (CollectionUtils.isNotEmpty(this.baseConfigs)) {
      for (T baseConfig : this.baseConfigs) {
        value = extractor.extract(baseConfig);
        if (extractor.isValid(value)) {
          return value;
        }
      }
    }
    return defaultValue;
  }

  <K, V> V findKeyedValue(T config, KeyedExtractor<? super T, K, V> extractor, K key, V defaultValue) {
    V value = extractor.extractKeyed(config, key);
    if (extractor.isValid(value)) {
      return value;
    }
    if (CollectionUtils.isNotEmpty(this.baseConfigs)) {
      for (T baseConfig : this.baseConfigs) {
        value = extractor.extractKeyed(baseConfig, key);
        if (extractor.isValid(value)) {
          return value;
        }
      }
    }
    return defaultValue;
  }

  <V> V resolveValue(DefaultExtractor<? super T, V> extractor, V defaultValue) {
    // A null config makes the DefaultExtractor read its bound owner instead.
    return findValue(null, extractor, defaultValue);
  }

  interface Extractor<T, V> {
    V extract(T config);

    boolean isValid(V v);
  }

  abstract static class DefaultExtractor<T, V> implements Extractor<T, V> {
    private T defaultValue;

    /**
     * The owner read when extract receives null.
     */
    DefaultExtractor(T defaultValue) {
      this.defaultValue = defaultValue;
    }

    @Override
    public final V extract(T config) {
      return extractValue(config == null ? defaultValue : config);
    }

    abstract V extractValue(T config);
  }

  abstract static class KeyedExtractor<T, K, V> implements Extractor<T, V> {
    abstract V extractKeyed(T config, K key);
  }
}
