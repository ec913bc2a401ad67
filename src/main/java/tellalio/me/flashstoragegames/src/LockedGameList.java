/*
 * Holds a list of game slugs, seeded with a fixed set, with exact lookup and substring matching;
 * add keeps entries unique.
 */
package tellalio.me.flashstoragegames.src;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LockedGameList {
    private final List<String> slugs;

    public LockedGameList() {
        this.slugs = new ArrayList<>(Arrays.asList(
                "bleach-vs-naruto",
                "power-pamplona",
                "extreme-pamplona",
                "mighty-knight",
                "kingdom-rush",
                "electric-man-2",
                "commando",
                "stick-war",
                "raze",
                "caravaneer",
                "combat-tournament",
                "flash-kamen-rider-decade",
                "happy-wheels",
                "papa-louie",
                "scary-scavenger-hunt",
                "bartender-the-right-mix",
                "cactus-mccoy",
                "hall-of-the-wild",
                "strike-force-heroes",
                "jumpers-for-goalposts",
                "jack-frost",
                "jacksmith",
                "mega-miner",
                "crazy-zombie",
                "hoshi-saga",
                "the-visitor"
        ));
    }

    /**
     * The linear contains check keeps each slug once; a duplicate returns false and leaves the
     * list unchanged.
     */
    public boolean add(String slug) {
        if(!this.slugs.contains(slug)) {
            this.slugs.add(slug);
            return true;
        }
        return false;
    }

    public boolean has(String slug) {
        return this.slugs.contains(slug);
    }

    /**
     * Matches if any stored slug appears inside the given one, so "stick-war-2" matches
     * "stick-war" here while has returns false for it; a null slug throws NullPointerException.
     */
    public boolean hasWord(String slug) {
        for (String word : this.slugs) {
            if (slug.contains(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false when the slug is absent; since add blocks duplicates, one call removes it
     * fully.
     */
    public boolean remove(String slug){
        return this.slugs.remove(slug);
    }

    public void print(){
        this.slugs.forEach(System.out::println);
    }

    public int size(){
        return this.slugs.size();
    }

}
