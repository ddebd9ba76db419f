// Stand-in for the Galnofen SDK (ad, store and messaging service): age rating the SDK applies to ads; the server side sets it.
package galnofen.android;

public enum AgeRating {
    Unknown,
    Child,
    Teen,
    Adult
}
