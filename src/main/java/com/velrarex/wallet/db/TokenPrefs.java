/*
 * Generic SharedPreferences layer for the token stores. Each instance owns one preferences file
 * and stores one JSON list per environment and address. get and put read and replace a whole list.
 * add and delete do a read, change and write on the active environment, using the instance's
 * predicate to decide which entries count as the same token.
 */
package com.velrarex.wallet.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.velrarex.tron_base.frame.net.IRequest;
import com.velrarex.tron_base.frame.utils.AppContextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Consumer;

/** The token stores' shared layer: one JSON list per environment and wallet address. */
public class TokenPrefs<T> {
    private final String name;
    private final Class<T> type;
    /**
     * Decides identity for add and delete; the static helpers take it as a parameter so in-memory
     * lists can reuse the same rules.
     */
    private final BiPredicate<T, T> same;

    public TokenPrefs(String name, Class<T> type, BiPredicate<T, T> same) {
        this.name = name;
        this.type = type;
        this.same = same;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** A new mutable list, empty when none is stored. */
    public List<T> get(Context context, String address, IRequest.NET_ENVIRONMENT environment) {
        // The key is the environment name followed directly by the address, so environment NILE
        // and address "T1" give "NILET1".
        String json = prefs(context).getString(environment.name() + address, null);
        // Parsed fresh on every call, so callers own the returned list and changing it does not
        // touch storage until put.
        return json == null ? new ArrayList<>() : JSON.parseArray(json, type);
    }

    public void put(Context context, List<T> list, String address, IRequest.NET_ENVIRONMENT environment) {
        // apply writes to disk asynchronously, but the preferences cache already holds the new
        // value, so a get right afterwards sees it.
        prefs(context).edit().putString(environment.name() + address, JSON.toJSONString(list)).apply();
    }

    public void remove(IRequest.NET_ENVIRONMENT environment, String address) {
        // Uses the application Context, since no caller Context is taken here.
        prefs(AppContextUtil.getContext()).edit().remove(environment.name() + address).apply();
    }

    /** Appends, in the current environment, the tokens not stored yet. */
    public void add(List<T> tokens, String address) {
        update(address, list -> addMissing(list, tokens, same));
    }

    /** Removes, in the current environment, the stored tokens that match one of these. */
    public void delete(List<T> tokens, String address) {
        update(address, list -> removeMatching(list, tokens, same));
    }

    private void update(String address, Consumer<List<T>> change) {
        Context context = AppContextUtil.getContext();
        List<T> list = get(context, address, IRequest.getEnvironment());
        change.accept(list);
        // The whole list is written back even when nothing changed.
        put(context, list, address, IRequest.getEnvironment());
    }

    public static <T> void addMissing(List<T> list, List<T> tokens, BiPredicate<T, T> same) {
        // The stream adds element by element, so a later duplicate in tokens is matched against
        // the copy just added: input [A, A] into an empty list gives [A].
        tokens.stream()
                .filter(token -> list.stream().noneMatch(stored -> same.test(stored, token)))
                .forEach(list::add);
    }

    public static <T> void removeMatching(List<T> list, List<T> tokens, BiPredicate<T, T> same) {
        // Removes every stored entry that matches any input; input entries with no match are
        // ignored.
        list.removeIf(stored -> tokens.stream().anyMatch(token -> same.test(stored, token)));
    }
}
