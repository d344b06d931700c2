/*
 * Declares an empty class; RecommendationTask only stores a reference to it.
 */
package app.recommend;

public class RecommendationProvider {
}
