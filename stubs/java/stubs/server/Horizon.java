// Stand-in for Horizon, the Stellar network's HTTP server (https://horizon.stellar.org), which this machine cannot
// reach. It keeps a ledger of accounts (XLM and trustline balances, sequence numbers) and the history of the
// transactions applied to it. data/ledger.json seeds it: from the network's root account (genesis, all lumens), its
// transactions are built, signed and applied through the same code path as submitted ones. It answers
// GET /accounts/{id}, GET /accounts/{id}/transactions|operations (order, limit, include_failed), POST /transactions,
// the root document GET / and the funding URL GET /?addr={id} the way Horizon and its friendbot do. Path payments
// convert at the USD prices of data/prices.json.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.stellar.sdk.AbstractTransaction;
import org.stellar.sdk.Asset;
import org.stellar.sdk.AssetTypeCreditAlphaNum;
import org.stellar.sdk.AssetTypeNative;
import org.stellar.sdk.ChangeTrustAsset;
import org.stellar.sdk.ChangeTrustOperation;
import org.stellar.sdk.CreateAccountOperation;
import org.stellar.sdk.KeyPair;
import org.stellar.sdk.Memo;
import org.stellar.sdk.MemoText;
import org.stellar.sdk.Network;
import org.stellar.sdk.Operation;
import org.stellar.sdk.PathPaymentStrictSendOperation;
import org.stellar.sdk.PaymentOperation;
import org.stellar.sdk.TimeBounds;
import org.stellar.sdk.Transaction;
import org.stellar.sdk.TransactionBuilder;
import org.stellar.sdk.TransactionPreconditions;
import org.stellar.sdk.xdr.DecoratedSignature;
import org.stellar.sdk.xdr.OperationType;
import org.stellar.sdk.xdr.XdrDataOutputStream;

import stubs.server.StubServers.Reply;

/**
 * Keeps an in-memory Stellar ledger of accounts, XLM balances, trustlines and sequence numbers,
 * and answers a small part of Horizon's HTTP API from it. reset() rebuilds the ledger from
 * data/ledger.json: each seed transaction is built and signed by build() and applied by submit(),
 * the same path as posted envelopes. submit() checks the transaction, charges the fee, applies
 * each operation through apply(), restores the accounts if any operation failed, and appends
 * transaction and operation records to the history that page() reads. reset(), handle() and
 * submit() synchronize on the instance, so requests are applied one at a time.
 */
final class Horizon {
    static final String URL = "https://horizon.stellar.org";
    // Amounts in stroops.
    static final long ONE = 10_000_000L;
    static final long RESERVE = ONE / 2;
    static final long BASE_FEE = 100;
    static final KeyPair ROOT = KeyPair.fromSecretSeed(Network.PUBLIC.getNetworkId());
    static final Asset NATIVE = new AssetTypeNative();
    static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    // Horizon's names of the result codes, at index -code (XDR TransactionResultCode and the operations' codes).
    static final List<String> TX_CODES = List.of("tx_success", "tx_failed", "tx_too_early", "tx_too_late",
            "tx_missing_operation", "tx_bad_seq", "tx_bad_auth", "tx_insufficient_balance", "tx_no_source_account",
            "tx_insufficient_fee", "tx_bad_auth_extra", "tx_internal_error", "tx_not_supported");
    static final List<String> PAYMENT_CODES = List.of("op_success", "op_malformed", "op_underfunded",
            "op_src_no_trust", "op_src_not_authorized", "op_no_destination", "op_no_trust", "op_not_authorized",
            "op_line_full", "op_no_issuer", "op_too_few_offers", "op_cross_self", "op_under_dest_min");
    static final Map<Integer, List<String>> OP_CODES = Map.of(
            0, List.of("op_success", "op_malformed", "op_underfunded", "op_low_reserve", "op_already_exists"),
            1, PAYMENT_CODES.subList(0, 10),
            6, List.of("op_success", "op_malformed", "op_no_issuer", "op_invalid_limit", "op_low_reserve",
                    "op_self_not_allowed"),
            13, PAYMENT_CODES);

    static final class Line {
        final Asset asset;
        long balance;
        long limit;
        int ledger;

        Line(Asset asset, long balance, long limit, int ledger) {
            this.asset = asset;
            this.balance = balance;
            this.limit = limit;
            this.ledger = ledger;
        }
    }

    static final class Acc {
        final String id;
        long balance;
        long seq;
        int ledger;
        String time;
        final Map<String, Line> lines = new LinkedHashMap<>(); // by "CODE:ISSUER"

        Acc(String id, long balance, long seq) {
            this.id = id;
            this.balance = balance;
            this.seq = seq;
        }

        Acc copy() {
            Acc c = new Acc(id, balance, seq);
            c.ledger = ledger;
            c.time = time;
            lines.forEach((k, l) -> c.lines.put(k, new Line(l.asset, l.balance, l.limit, l.ledger)));
            return c;
        }

        long minBalance() {
            return (2 + lines.size()) * RESERVE;
        }
    }

    /** A transaction or operation of the history: its JSON, the accounts it concerns, and whether it succeeded. */
    record Rec(JsonObject json, Set<String> parties, boolean ok) {
    }

    record OpResult(int type, String code, byte[] body) {
    }

    private JsonObject seed;
    private Map<String, Acc> accounts;
    private List<Rec> txs;
    private List<Rec> ops;
    private int ledger;
    private String closedAt;

    Horizon() {
        reset();
    }

    /** Rebuilds the ledger from data/ledger.json. */
    synchronized void reset() {
        seed = StubServers.readJson("ledger.json");
        accounts = new LinkedHashMap<>();
        txs = new ArrayList<>();
        ops = new ArrayList<>();
        ledger = 1;
        closedAt = TIME.format(Instant.now());
        Acc root = new Acc(ROOT.getAccountId(), 100_000_000_000L * ONE, 0);
        touch(root);
        accounts.put(root.id, root);
        int n = 0;
        for (JsonElement e : seed.getAsJsonArray("transactions")) {
            JsonObject t = e.getAsJsonObject();
            List<Operation> list = new ArrayList<>();
            for (JsonElement o : t.getAsJsonArray("ops")) {
                list.add(operation(o.getAsJsonObject()));
            }
            String memo = t.has("memo") ? t.get("memo").getAsString() : null;
            Reply r = submit(build(t.get("source").getAsString(), memo, list));
            if (r.status() != 200) {
                throw new IllegalStateException("ledger.json transaction " + n + " failed: " + new String(r.body()));
            }
            n++;
        }
    }

    /**
     * Only the routes below are served; anything else gives 404. That includes the /ledgers,
     * /transactions/{hash}, /operations/{id} and /effects URLs that the records' _links point to,
     * which the real Horizon serves.
     */
    synchronized Reply handle(String method, String path, Map<String, String> q) {
        String[] p = path.replaceAll("^/+|/+$", "").split("/");
        if (method.equals("POST") && path.equals("/transactions")) {
            return q.containsKey("tx") ? submit(q.get("tx")) : badRequest("tx", "Transaction is required");
        }
        if (!method.equals("GET")) {
            return notFound();
        }
        // Stellar's friendbot is a separate service that runs only on the test network. Here it is
        // the root URL of this server on the public network, and the payer and the amount come
        // from the "friendbot" entry of ledger.json.
        if (path.equals("/") && q.containsKey("addr")) {
            return fund(q.get("addr"));
        }
        // The SDK's submitTransaction reads the network passphrase from the root document first.
        if (path.equals("/")) {
            JsonObject o = new JsonObject();
            o.addProperty("history_latest_ledger", ledger);
            o.addProperty("core_latest_ledger", ledger);
            o.addProperty("network_passphrase", Network.PUBLIC.getNetworkPassphrase());
            return hal(o);
        }
        if (p[0].equals("accounts") && p.length == 2) {
            if (!isAccountId(p[1])) {
                return badRequest("account_id", "Account ID must start with `G` and contain 56 alphanum characters");
            }
            Acc a = accounts.get(p[1]);
            return a == null ? notFound() : hal(accountJson(a));
        }
        if (p[0].equals("accounts") && p.length == 3 && Set.of("transactions", "operations").contains(p[2])) {
            if (!isAccountId(p[1])) {
                return badRequest("account_id", "Account ID must start with `G` and contain 56 alphanum characters");
            }
            return page(p[1], p[2], q);
        }
        return notFound();
    }

    // ---- submission

    synchronized Reply submit(String envelope) {
        AbstractTransaction parsed;
        try {
            parsed = Transaction.fromEnvelopeXdr(envelope, Network.PUBLIC);
        } catch (Exception e) {
            JsonObject extras = new JsonObject();
            extras.addProperty("envelope_xdr", envelope);
            return problem(400, "transaction_malformed", "Transaction Malformed",
                    "Horizon could not decode the transaction envelope in this request.", extras);
        }
        // A fee-bump envelope parses to a type other than Transaction and is refused here,
        // although the Stellar network accepts fee-bump transactions.
        if (!(parsed instanceof Transaction)) {
            return rejected(envelope, "tx_not_supported");
        }
        Transaction tx = (Transaction) parsed;
        Operation[] list = tx.getOperations();
        Acc src = accounts.get(tx.getSourceAccount());
        long fee = BASE_FEE * list.length, now = Instant.now().getEpochSecond();
        TimeBounds tb = tx.getTimeBounds();
        String code = tb != null && tb.getMinTime().longValue() > now ? "tx_too_early"
                : tb != null && tb.getMaxTime().signum() > 0 && tb.getMaxTime().longValue() < now ? "tx_too_late"
                : list.length == 0 ? "tx_missing_operation"
                : tx.getFee() < fee ? "tx_insufficient_fee"
                : src == null ? "tx_no_source_account"
                : tx.getSequenceNumber() != src.seq + 1 ? "tx_bad_seq"
                : !signedByAll(tx) ? "tx_bad_auth"
                : src.balance < fee ? "tx_insufficient_balance" : null;
        if (code != null) {
            return rejected(envelope, code);
        }

        // The transaction goes into a new ledger: the fee is charged and the sequence used even if an operation fails.
        ledger++;
        closedAt = TIME.format(Instant.now());
        src.balance -= fee;
        src.seq = tx.getSequenceNumber();
        touch(src);
        Map<String, Acc> before = new LinkedHashMap<>();
        accounts.forEach((k, a) -> before.put(k, a.copy()));
        String hash = tx.hashHex();
        long token = ((long) ledger << 32) | (1L << 12);
        List<OpResult> results = new ArrayList<>();
        List<Rec> opRecs = new ArrayList<>();
        Set<String> txParties = new LinkedHashSet<>(List.of(tx.getSourceAccount()));
        boolean ok = true;
        for (int i = 0; i < list.length; i++) {
            Operation op = list[i];
            String from = op.getSourceAccount() != null ? op.getSourceAccount() : tx.getSourceAccount();
            OperationType type = op.toXdr().getBody().getDiscriminant();
            JsonObject r = new JsonObject();
            r.add("_links", links("self", "/operations/" + (token + i + 1), "transaction", "/transactions/" + hash,
                    "effects", "/operations/" + (token + i + 1) + "/effects",
                    "succeeds", "/effects?order=desc&cursor=" + (token + i + 1),
                    "precedes", "/effects?order=asc&cursor=" + (token + i + 1)));
            r.addProperty("id", String.valueOf(token + i + 1));
            r.addProperty("paging_token", String.valueOf(token + i + 1));
            r.addProperty("transaction_successful", true);
            r.addProperty("source_account", from);
            r.addProperty("type", type.name().toLowerCase());
            r.addProperty("type_i", type.getValue());
            r.addProperty("created_at", closedAt);
            r.addProperty("transaction_hash", hash);
            Set<String> parties = new LinkedHashSet<>(List.of(from));
            OpResult res = apply(op, type.getValue(), from, r, parties);
            ok &= res.code().equals("op_success");
            results.add(res);
            txParties.addAll(parties);
            opRecs.add(new Rec(r, parties, true));
        }
        if (!ok) {
            accounts = before;
        }

        JsonObject t = new JsonObject();
        t.add("_links", links("self", "/transactions/" + hash, "account", "/accounts/" + tx.getSourceAccount(),
                "ledger", "/ledgers/" + ledger,
                "operations", "/transactions/" + hash + "/operations{?cursor,limit,order}",
                "effects", "/transactions/" + hash + "/effects{?cursor,limit,order}",
                "precedes", "/transactions?order=asc&cursor=" + token,
                "succeeds", "/transactions?order=desc&cursor=" + token));
        t.addProperty("id", hash);
        t.addProperty("paging_token", String.valueOf(token));
        t.addProperty("successful", ok);
        t.addProperty("hash", hash);
        t.addProperty("ledger", ledger);
        t.addProperty("created_at", closedAt);
        t.addProperty("source_account", tx.getSourceAccount());
        t.addProperty("source_account_sequence", String.valueOf(tx.getSequenceNumber()));
        t.addProperty("fee_account", tx.getSourceAccount());
        t.addProperty("fee_charged", String.valueOf(fee));
        t.addProperty("max_fee", String.valueOf(tx.getFee()));
        t.addProperty("operation_count", list.length);
        t.addProperty("envelope_xdr", envelope);
        t.addProperty("result_xdr", resultXdr(fee, ok ? "tx_success" : "tx_failed", results));
        memo(t, tx.getMemo());
        JsonArray sigs = new JsonArray();
        for (DecoratedSignature s : tx.getSignatures()) {
            sigs.add(b64(s.getSignature().getSignature()));
        }
        t.add("signatures", sigs);
        txs.add(new Rec(t, txParties, ok));
        for (Rec r : opRecs) {
            r.json().addProperty("transaction_successful", ok);
            ops.add(new Rec(r.json(), r.parties(), ok));
        }
        if (ok) {
            return hal(t);
        }
        JsonObject extras = new JsonObject();
        extras.addProperty("envelope_xdr", envelope);
        extras.add("result_codes", resultCodes("tx_failed", results));
        extras.addProperty("result_xdr", t.get("result_xdr").getAsString());
        return problem(400, "transaction_failed", "Transaction Failed", FAILED_DETAIL, extras);
    }

    private static final String FAILED_DETAIL = "The transaction failed when submitted to the stellar network. "
            + "The `extras.result_codes` field on this response contains further details.  Descriptions of each "
            + "code can be found at: "
            + "https://developers.stellar.org/api/errors/http-status-codes/horizon-specific/transaction-failed/";

    /** A transaction refused before it reaches a ledger: nothing changes and no history is kept. */
    private Reply rejected(String envelope, String code) {
        JsonObject extras = new JsonObject();
        extras.addProperty("envelope_xdr", envelope);
        extras.add("result_codes", resultCodes(code, null));
        extras.addProperty("result_xdr", resultXdr(0, code, null));
        return problem(400, "transaction_failed", "Transaction Failed", FAILED_DETAIL, extras);
    }

    /**
     * Only checks that the master key of the transaction's source account, and of each operation
     * source, made at least one of the signatures. Signer weights, thresholds and added signers
     * are not modelled, and unused signatures are ignored, whereas the network honours weights and
     * thresholds and refuses extra signatures with tx_bad_auth_extra.
     */
    private boolean signedByAll(Transaction tx) {
        Set<String> signers = new LinkedHashSet<>(List.of(tx.getSourceAccount()));
        for (Operation op : tx.getOperations()) {
            if (op.getSourceAccount() != null) {
                signers.add(op.getSourceAccount());
            }
        }
        byte[] hash = tx.hash();
        for (String id : signers) {
            KeyPair k = KeyPair.fromAccountId(id);
            if (tx.getSignatures().stream().noneMatch(s -> k.verify(hash, s.getSignature().getSignature()))) {
                return false;
            }
        }
        return true;
    }

    /** Applies one operation to the ledger and describes it in r the way Horizon's operation records do. */
    private OpResult apply(Operation op, int typeI, String from, JsonObject r, Set<String> parties) {
        Acc src = accounts.get(from);
        String code;
        byte[] body = null;
        if (op instanceof CreateAccountOperation) {
            CreateAccountOperation o = (CreateAccountOperation) op;
            long amount = stroops(o.getStartingBalance());
            r.addProperty("starting_balance", amount(amount));
            r.addProperty("funder", from);
            r.addProperty("account", o.getDestination());
            parties.add(o.getDestination());
            code = src == null ? "op_no_source_account"
                    : amount <= 0 ? "op_malformed"
                    : accounts.containsKey(o.getDestination()) ? "op_already_exists"
                    : amount < 2 * RESERVE ? "op_low_reserve"
                    : available(src, NATIVE) < amount ? "op_underfunded" : "op_success";
            if (code.equals("op_success")) {
                add(src, NATIVE, -amount);
                Acc a = new Acc(o.getDestination(), amount, (long) ledger << 32);
                touch(a);
                accounts.put(a.id, a);
            }
        } else if (op instanceof PaymentOperation) {
            PaymentOperation o = (PaymentOperation) op;
            long amount = stroops(o.getAmount());
            Acc dst = accounts.get(o.getDestination());
            putAsset(r, "", o.getAsset());
            r.addProperty("from", from);
            r.addProperty("to", o.getDestination());
            r.addProperty("amount", amount(amount));
            parties.add(o.getDestination());
            code = src == null ? "op_no_source_account"
                    : amount <= 0 ? "op_malformed"
                    : available(src, o.getAsset()) < 0 ? "op_src_no_trust"
                    : available(src, o.getAsset()) < amount ? "op_underfunded"
                    : dst == null ? "op_no_destination"
                    : room(dst, o.getAsset()) < 0 ? "op_no_trust"
                    : room(dst, o.getAsset()) < amount ? "op_line_full" : "op_success";
            if (code.equals("op_success")) {
                add(src, o.getAsset(), -amount);
                add(dst, o.getAsset(), amount);
            }
        } else if (op instanceof PathPaymentStrictSendOperation) {
            PathPaymentStrictSendOperation o = (PathPaymentStrictSendOperation) op;
            long sent = stroops(o.getSendAmount()), min = stroops(o.getDestMin());
            Asset send = o.getSendAsset(), dest = o.getDestAsset();
            // The amount received comes from the two assets' USD prices in data/prices.json,
            // rounded down; the path is only echoed in the record. The network instead crosses
            // offers and liquidity pools along the path. For example, sending 10 units priced 0.5
            // for an asset priced 0.25 gives 20.
            BigDecimal ps = usd(send), pd = usd(dest);
            long got = send.equals(dest) ? sent : ps == null || pd == null || pd.signum() <= 0 ? -1
                    : BigDecimal.valueOf(sent).multiply(ps).divide(pd, 0, RoundingMode.DOWN).longValue();
            Acc dst = accounts.get(o.getDestination());
            code = src == null ? "op_no_source_account"
                    : sent <= 0 || min <= 0 ? "op_malformed"
                    : dst == null ? "op_no_destination"
                    : room(dst, dest) < 0 ? "op_no_trust"
                    : got < 0 ? "op_too_few_offers"
                    : got < min ? "op_under_dest_min"
                    : available(src, send) < 0 ? "op_src_no_trust"
                    : available(src, send) < sent ? "op_underfunded"
                    : room(dst, dest) < got ? "op_line_full" : "op_success";
            putAsset(r, "", dest);
            r.addProperty("from", from);
            r.addProperty("to", o.getDestination());
            r.addProperty("amount", amount(code.equals("op_success") ? got : 0));
            JsonArray path = new JsonArray();
            for (Asset a : o.getPath()) {
                JsonObject p = new JsonObject();
                putAsset(p, "", a);
                path.add(p);
            }
            r.add("path", path);
            r.addProperty("source_amount", amount(sent));
            r.addProperty("destination_min", amount(min));
            putAsset(r, "source_", send);
            parties.add(o.getDestination());
            if (code.equals("op_success")) {
                add(src, send, -sent);
                add(dst, dest, got);
                // PathPaymentStrictSendResult success: no offers crossed, then the SimplePaymentResult.
                body = xdr(x -> {
                    x.writeInt(0);
                    KeyPair.fromAccountId(o.getDestination()).getXdrAccountId().encode(x);
                    dest.toXdr().encode(x);
                    x.writeLong(got);
                });
            }
        } else if (op instanceof ChangeTrustOperation
                && ((ChangeTrustOperation) op).getAsset() instanceof ChangeTrustAsset.Wrapper) {
            ChangeTrustOperation o = (ChangeTrustOperation) op;
            Asset asset = ((ChangeTrustAsset.Wrapper) o.getAsset()).getAsset();
            long limit = stroops(o.getLimit());
            boolean credit = asset instanceof AssetTypeCreditAlphaNum;
            putAsset(r, "", asset);
            r.addProperty("limit", amount(limit));
            if (credit) {
                r.addProperty("trustee", issuer(asset));
            }
            r.addProperty("trustor", from);
            Line line = src == null || !credit ? null : src.lines.get(key(asset));
            code = src == null ? "op_no_source_account"
                    : !credit || limit < 0 ? "op_malformed"
                    : issuer(asset).equals(from) ? "op_self_not_allowed"
                    : line == null && limit == 0 ? "op_invalid_limit"
                    : line != null && limit < line.balance ? "op_invalid_limit"
                    : line == null && !accounts.containsKey(issuer(asset)) ? "op_no_issuer"
                    : line == null && src.balance < src.minBalance() + RESERVE ? "op_low_reserve" : "op_success";
            if (code.equals("op_success")) {
                if (limit == 0) {
                    src.lines.remove(key(asset));
                } else if (line != null) {
                    line.limit = limit;
                } else {
                    src.lines.put(key(asset), new Line(asset, 0, limit, ledger));
                }
                touch(src);
            }
        } else {
            // Every other operation type ends here as op_not_supported, including set_options,
            // offers and a change_trust on a liquidity pool share, all of which the network
            // supports.
            code = "op_not_supported";
        }
        return new OpResult(typeI, code, body);
    }

    private long available(Acc a, Asset s) {
        if (s instanceof AssetTypeNative) {
            return a.balance - a.minBalance();
        }
        if (issuer(s).equals(a.id)) {
            return Long.MAX_VALUE;
        }
        Line l = a.lines.get(key(s));
        return l == null ? -1 : l.balance;
    }

    private long room(Acc a, Asset s) {
        if (s instanceof AssetTypeNative) {
            return Long.MAX_VALUE - a.balance;
        }
        if (issuer(s).equals(a.id)) {
            return Long.MAX_VALUE;
        }
        Line l = a.lines.get(key(s));
        return l == null ? -1 : l.limit - l.balance;
    }

    private void add(Acc a, Asset s, long amount) {
        if (s instanceof AssetTypeNative) {
            a.balance += amount;
        } else if (!issuer(s).equals(a.id)) { // an issuer's own asset is made or unmade, not held
            Line l = a.lines.get(key(s));
            l.balance += amount;
            l.ledger = ledger;
        }
        touch(a);
    }

    private void touch(Acc a) {
        a.ledger = ledger;
        a.time = closedAt;
    }

    private static BigDecimal usd(Asset a) {
        return StubServers.usd(a instanceof AssetTypeCreditAlphaNum ? ((AssetTypeCreditAlphaNum) a).getCode() : "XLM");
    }

    // ---- funding URL (friendbot): data/ledger.json "friendbot": {"funder": key name, "starting_balance": XLM}

    private Reply fund(String addr) {
        if (!isAccountId(addr)) {
            return badRequest("addr", "Account ID must start with `G` and contain 56 alphanum characters");
        }
        JsonObject fb = seed.getAsJsonObject("friendbot");
        return submit(build(fb.get("funder").getAsString(), null,
                List.of(new CreateAccountOperation.Builder(addr, fb.get("starting_balance").getAsString()).build())));
    }

    // ---- seeding: building and signing transactions from data/ledger.json

    /** A key named in ledger.json "keys" (a secret seed or an account id), "root", or an account id or seed itself. */
    private KeyPair key(String name) {
        if (name.equals("root")) {
            return ROOT;
        }
        JsonObject keys = seed.getAsJsonObject("keys");
        String v = keys != null && keys.has(name) ? keys.get(name).getAsString() : name;
        return v.startsWith("S") ? KeyPair.fromSecretSeed(v) : KeyPair.fromAccountId(v);
    }

    private String id(JsonObject o, String field) {
        return key(o.get(field).getAsString()).getAccountId();
    }

    /** "native" or "CODE:issuer", the issuer given as a key name or an account id. */
    private Asset asset(String spec) {
        if (spec.equals("native")) {
            return NATIVE;
        }
        String[] p = spec.split(":");
        return Asset.create(p[0] + ":" + key(p[1]).getAccountId());
    }

    private Operation operation(JsonObject o) {
        String type = o.get("type").getAsString();
        switch (type) {
            case "create_account":
                return new CreateAccountOperation.Builder(id(o, "destination"),
                        o.get("starting_balance").getAsString()).build();
            case "payment":
                return new PaymentOperation.Builder(id(o, "destination"), asset(o.get("asset").getAsString()),
                        o.get("amount").getAsString()).build();
            case "change_trust":
                return new ChangeTrustOperation.Builder(ChangeTrustAsset.create(asset(o.get("asset").getAsString())),
                        o.get("limit").getAsString()).build();
            case "path_payment_strict_send":
                return new PathPaymentStrictSendOperation.Builder(asset(o.get("send_asset").getAsString()),
                        o.get("send_amount").getAsString(), id(o, "destination"),
                        asset(o.get("dest_asset").getAsString()), o.get("dest_min").getAsString()).build();
            default:
                throw new IllegalStateException("ledger.json: unknown operation type " + type);
        }
    }

    private String build(String source, String memo, List<Operation> list) {
        KeyPair k = key(source);
        if (!k.canSign()) {
            throw new IllegalStateException("ledger.json: no secret seed for " + source);
        }
        Acc a = accounts.get(k.getAccountId());
        if (a == null) {
            throw new IllegalStateException("ledger.json: " + source + " has no account yet");
        }
        TransactionBuilder b = new TransactionBuilder(new org.stellar.sdk.Account(a.id, a.seq), Network.PUBLIC)
                .setBaseFee(BASE_FEE).setTimeout(TransactionPreconditions.TIMEOUT_INFINITE).addOperations(list);
        if (memo != null) {
            b.addMemo(Memo.text(memo));
        }
        Transaction t = b.build();
        t.sign(k);
        return t.toEnvelopeXdrBase64();
    }

    // ---- JSON

    private JsonObject accountJson(Acc a) {
        String self = "/accounts/" + a.id;
        JsonObject o = new JsonObject();
        o.add("_links", links("self", self, "transactions", self + "/transactions{?cursor,limit,order}",
                "operations", self + "/operations{?cursor,limit,order}",
                "payments", self + "/payments{?cursor,limit,order}",
                "effects", self + "/effects{?cursor,limit,order}", "offers", self + "/offers{?cursor,limit,order}",
                "trades", self + "/trades{?cursor,limit,order}", "data", self + "/data/{key}"));
        o.addProperty("id", a.id);
        o.addProperty("account_id", a.id);
        o.addProperty("sequence", String.valueOf(a.seq));
        o.addProperty("subentry_count", a.lines.size());
        o.addProperty("last_modified_ledger", a.ledger);
        o.addProperty("last_modified_time", a.time);
        JsonObject th = new JsonObject();
        for (String n : new String[] {"low_threshold", "med_threshold", "high_threshold"}) {
            th.addProperty(n, 0);
        }
        o.add("thresholds", th);
        JsonObject flags = new JsonObject();
        for (String n : new String[] {"auth_required", "auth_revocable", "auth_immutable", "auth_clawback_enabled"}) {
            flags.addProperty(n, false);
        }
        o.add("flags", flags);
        JsonArray balances = new JsonArray();
        for (Line l : a.lines.values()) {
            JsonObject b = new JsonObject();
            b.addProperty("balance", amount(l.balance));
            b.addProperty("limit", amount(l.limit));
            b.addProperty("buying_liabilities", amount(0));
            b.addProperty("selling_liabilities", amount(0));
            b.addProperty("last_modified_ledger", l.ledger);
            b.addProperty("is_authorized", true);
            b.addProperty("is_authorized_to_maintain_liabilities", true);
            b.addProperty("is_clawback_enabled", false);
            putAsset(b, "", l.asset);
            balances.add(b);
        }
        JsonObject xlm = new JsonObject();
        xlm.addProperty("balance", amount(a.balance));
        xlm.addProperty("buying_liabilities", amount(0));
        xlm.addProperty("selling_liabilities", amount(0));
        xlm.addProperty("asset_type", "native");
        balances.add(xlm);
        o.add("balances", balances);
        JsonObject signer = new JsonObject();
        signer.addProperty("weight", 1);
        signer.addProperty("key", a.id);
        signer.addProperty("type", "ed25519_public_key");
        JsonArray signers = new JsonArray();
        signers.add(signer);
        o.add("signers", signers);
        o.add("data", new JsonObject());
        o.addProperty("num_sponsoring", 0);
        o.addProperty("num_sponsored", 0);
        o.addProperty("paging_token", a.id);
        return o;
    }

    /** A page of an account's history: order asc (default) or desc, limit 1..200 (default 10), include_failed. */
    private Reply page(String account, String kind, Map<String, String> q) {
        // The cursor parameter is ignored, so every request starts from the oldest or newest
        // record. The page carries no _links with self, next or prev, which Horizon's pages do
        // include.
        boolean desc = "desc".equals(q.get("order")), failed = "true".equals(q.get("include_failed"));
        int limit;
        try {
            limit = Integer.parseInt(q.getOrDefault("limit", "10"));
        } catch (NumberFormatException e) {
            return badRequest("limit", "limit must be a number");
        }
        if (limit < 1 || limit > 200) {
            return badRequest("limit", "limit must be between 1 and 200");
        }
        List<Rec> all = kind.equals("transactions") ? txs : ops;
        JsonArray records = new JsonArray();
        for (int i = 0; i < all.size() && records.size() < limit; i++) {
            Rec r = all.get(desc ? all.size() - 1 - i : i);
            if (!r.parties().contains(account) || !(r.ok() || failed)) {
                continue;
            }
            records.add(r.json());
        }
        JsonObject o = new JsonObject();
        JsonObject embedded = new JsonObject();
        embedded.add("records", records);
        o.add("_embedded", embedded);
        return hal(o);
    }

    private static JsonObject links(String... namesAndPaths) {
        JsonObject links = new JsonObject();
        for (int i = 0; i < namesAndPaths.length; i += 2) {
            JsonObject l = new JsonObject();
            l.addProperty("href", URL + namesAndPaths[i + 1]);
            if (namesAndPaths[i + 1].contains("{")) {
                l.addProperty("templated", true);
            }
            links.add(namesAndPaths[i], l);
        }
        return links;
    }

    private static void putAsset(JsonObject o, String prefix, Asset a) {
        o.addProperty(prefix + "asset_type", a.getType());
        if (a instanceof AssetTypeCreditAlphaNum) {
            o.addProperty(prefix + "asset_code", ((AssetTypeCreditAlphaNum) a).getCode());
            o.addProperty(prefix + "asset_issuer", ((AssetTypeCreditAlphaNum) a).getIssuer());
        }
    }

    /**
     * Only text memos are described. An id, hash or return memo is reported as memo_type none,
     * whereas Horizon gives its type and value.
     */
    private static void memo(JsonObject t, Memo m) {
        if (m instanceof MemoText) {
            t.addProperty("memo_type", "text");
            t.addProperty("memo", ((MemoText) m).getText());
            t.addProperty("memo_bytes", b64(((MemoText) m).getBytes()));
        } else {
            t.addProperty("memo_type", "none");
        }
    }

    private static JsonObject resultCodes(String txCode, List<OpResult> results) {
        JsonObject codes = new JsonObject();
        codes.addProperty("transaction", txCode);
        if (results != null) {
            JsonArray a = new JsonArray();
            for (OpResult r : results) {
                a.add(r.code());
            }
            codes.add("operations", a);
        }
        return codes;
    }

    /** A TransactionResult in XDR: fee charged, result code, the operations' results (when applied), no extension. */
    private static String resultXdr(long fee, String txCode, List<OpResult> results) {
        return b64(xdr(x -> {
            x.writeLong(fee);
            x.writeInt(-TX_CODES.indexOf(txCode));
            if (results != null) {
                x.writeInt(results.size());
                for (OpResult r : results) {
                    if (r.code().equals("op_no_source_account")) {
                        x.writeInt(-2); // opNO_ACCOUNT
                    } else if (r.code().equals("op_not_supported")) {
                        x.writeInt(-3); // opNOT_SUPPORTED
                    } else {
                        x.writeInt(0); // opINNER
                        x.writeInt(r.type());
                        x.writeInt(-OP_CODES.get(r.type()).indexOf(r.code()));
                        if (r.body() != null) {
                            x.write(r.body());
                        }
                    }
                }
            }
            x.writeInt(0);
        }));
    }

    interface XdrWriter {
        void write(XdrDataOutputStream x) throws IOException;
    }

    private static byte[] xdr(XdrWriter w) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            w.write(new XdrDataOutputStream(b));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return b.toByteArray();
    }

    private static Reply hal(JsonObject o) {
        return Reply.of(200, "application/hal+json; charset=utf-8", o);
    }

    private static Reply problem(int status, String type, String title, String detail, JsonObject extras) {
        JsonObject o = new JsonObject();
        o.addProperty("type", "https://stellar.org/horizon-errors/" + type);
        o.addProperty("title", title);
        o.addProperty("status", status);
        o.addProperty("detail", detail);
        if (extras != null) {
            o.add("extras", extras);
        }
        return Reply.of(status, "application/problem+json; charset=utf-8", o);
    }

    private static Reply notFound() {
        return problem(404, "not_found", "Resource Missing", "The resource at the url requested was not found.  "
                + "This usually occurs for one of two reasons:  The url requested is not valid, or no data in our "
                + "database could be found with the parameters provided.", null);
    }

    private static Reply badRequest(String field, String reason) {
        JsonObject extras = new JsonObject();
        extras.addProperty("invalid_field", field);
        extras.addProperty("reason", reason);
        return problem(400, "bad_request", "Bad Request", "The request you sent was invalid in some way.", extras);
    }

    private static boolean isAccountId(String id) {
        try {
            return id.startsWith("G") && KeyPair.fromAccountId(id) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String issuer(Asset a) {
        return a instanceof AssetTypeCreditAlphaNum ? ((AssetTypeCreditAlphaNum) a).getIssuer() : "";
    }

    private static String key(Asset a) {
        return a instanceof AssetTypeCreditAlphaNum
                ? ((AssetTypeCreditAlphaNum) a).getCode() + ":" + ((AssetTypeCreditAlphaNum) a).getIssuer() : "native";
    }

    static long stroops(String amount) {
        return new BigDecimal(amount).movePointRight(7).setScale(0, RoundingMode.DOWN).longValueExact();
    }

    static String amount(long stroops) {
        return BigDecimal.valueOf(stroops, 7).toPlainString();
    }

    private static String b64(byte[] b) {
        return Base64.getEncoder().encodeToString(b);
    }
}
