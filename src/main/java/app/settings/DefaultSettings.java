package app.settings;

/** Created when the config table is seeded; it holds no settings of its own. */
public class DefaultSettings {
}
