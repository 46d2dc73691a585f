// Stand-in for AE2 15 (Minecraft 1.20.1): amounts by key; a key whose amount reaches 0 leaves.
package appeng.api.stacks;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2LongMap;

import java.util.Iterator;

public class KeyCounter implements Iterable<Object2LongMap.Entry<AEKey>> {
    private final Object2LongLinkedOpenHashMap<AEKey> amounts = new Object2LongLinkedOpenHashMap<>();

    public void add(AEKey key, long amount) {
        // A key leaves as soon as its amount reaches 0, while AE2 keeps zero entries until
        // removeZeros is called.
        if (amounts.addTo(key, amount) + amount == 0) amounts.removeLong(key);
    }

    public long get(AEKey key) {
        return amounts.getLong(key);
    }

    public int size() {
        return amounts.size();
    }

    @Override
    public Iterator<Object2LongMap.Entry<AEKey>> iterator() {
        return amounts.object2LongEntrySet().iterator();
    }
}
