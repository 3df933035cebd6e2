package z.b.a;

/**
 * This class has no members, so it holds no state or behaviour of its own.
 */
public class a {
}
