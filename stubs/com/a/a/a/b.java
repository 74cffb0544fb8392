// Stand-in for a JSON library's parse exception, the type OutletJsonParser catches around JSON reading
// (unchecked, so those catch clauses compile although nothing in their try blocks declares it).
package com.a.a.a;

public class b extends RuntimeException {
}
