package runtime;

import java.util.HashMap;

public abstract class Memoizer {
   public Object cache;

   public Memoizer() {
      this.cache = new HashMap<>();
   }

   /**
    * Each key is computed at most once. compute runs while the cache lock is held, so it must not
    * wait on this cache from another thread. A null result is stored and returned like any other
    * value.
    */
   public Object getOrCompute(Object key) {
      Object value;
      synchronized((HashMap)this.cache) {
         if (!((HashMap)this.cache).containsKey(key)) {
            Object computed = this.compute(key);
            ((HashMap)this.cache).put(key, computed);
            return computed;
         }

         value = ((HashMap)this.cache).get(key);
      }

      return value;
   }

   public abstract Object compute(Object key);

   // Leaves the field unset so a subclass can keep its own object in it.
   public Memoizer(int unused) {
   }
}
