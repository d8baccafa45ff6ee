/**
 * An empty class with no fields, constructors or methods.
 */
class BattlefieldCanvasClosure {}
