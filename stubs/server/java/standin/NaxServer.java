/*
 * Stand-in for the company's server, which can't be had here. It serves the paths that the app
 * calls through OkHttpHandler, under one resources folder, computing every answer from the data in
 * nax-seed.json and from what is posted to it: logins open a session kept in a cookie, payments
 * lower the documents they are applied to, invoices are numbered and totalled. Business errors come
 * back as HTTP 401 with the reason phrase "NAXERR-<level>::<code>::<source>::<message>" that
 * OkHttpHandler.notificateError reads; a request without a live session gets a plain 401.
 *
 * Alone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=standin.NaxServer -Dexec.args="PORT FOLDER"
 */
package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public class NaxServer extends Dispatcher {
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String SESSION_COOKIE = "NAXSESSION";
    private static final double CENT = 0.005;

    private final String folder;
    private final JsonNode seed;
    private final byte[] logo;
    /** Session id to the logged user's seed entry. */
    private final Map<String, JsonNode> sessions = new HashMap<>();
    private final Map<String, Long> lastLogOut = new HashMap<>();
    /** The outstanding documents, lowered by each payment. */
    private final ArrayNode documents;
    /** Registered payments, in order, and the entity of the user who registered each. */
    private final List<ObjectNode> payments = new ArrayList<>();
    private final Map<String, String> paymentEntity = new HashMap<>();
    private final List<ObjectNode> invoices = new ArrayList<>();
    private int nextNcf;

    /** folder: the resources folder that every path starts with, as set in the app. */
    public NaxServer(String folder) throws IOException {
        this.folder = "/" + (folder.isEmpty() ? "" : folder.replaceAll("^/+|/+$", "") + "/");
        try (InputStream seedFile = NaxServer.class.getResourceAsStream("/nax-seed.json");
             InputStream logoFile = NaxServer.class.getResourceAsStream("/company-logo.png")) {
            seed = JSON.readTree(seedFile);
            logo = logoFile.readAllBytes();
        }
        documents = seed.path("outstandingDocuments").deepCopy();
        nextNcf = seed.path("ncf").path("next").asInt();
    }

    /** Starts the stand-in on this machine's loopback address; port 0 takes a free one. */
    public static MockWebServer start(int port, String folder) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new NaxServer(folder));
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return server;
    }

    public static void main(String[] args) throws Exception {
        MockWebServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "api");
        System.out.println("NAX server stand-in: domain http://127.0.0.1, port " + server.getPort()
                + ", folder " + (args.length > 1 ? args[1] : "api") + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        if (!path.startsWith(folder)) {
            return new MockResponse().setResponseCode(404);
        }
        String endpoint = request.getMethod() + " " + path.substring(folder.length());
        try {
            if (endpoint.equals("POST Auth/Login")) {
                return login(form(request));
            }
            String session = session(request);
            if (endpoint.equals("GET Auth/LogOut")) {
                // Ending a session that is already gone changes nothing.
                JsonNode user = sessions.remove(session);
                if (user != null) {
                    lastLogOut.put(user.path("userID").asText(), System.currentTimeMillis());
                }
                return json("");
            }
            JsonNode user = sessions.get(session);
            if (user == null) {
                return new MockResponse().setStatus("HTTP/1.1 401 Unauthorized");
            }
            return answer(endpoint, request, user);
        } catch (BusinessError e) {
            return new MockResponse().setStatus("HTTP/1.1 401 NAXERR-" + e.level + "::" + e.code + "::" + e.source + "::" + e.getMessage());
        }
    }

    private MockResponse answer(String endpoint, RecordedRequest request, JsonNode user) throws BusinessError {
        String discountOffer = "GET Sales/CustomerTotalDiscountOffer/";
        if (endpoint.startsWith(discountOffer)) {
            return totalDiscountOffer(customer(endpoint.substring(discountOffer.length())));
        }
        switch (endpoint) {
            case "GET Generals/CompanyInformation":
                return json(seed.path("company"));
            case "GET Generals/CompanyLogo":
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(logo));
            case "GET Auth/MobileAppMenu":
                return json(user.path("menu"));
            case "GET Generals/Branches":
                return json(seed.path("branches"));
            case "GET Generals/Currencies":
                return json(seed.path("currencies"));
            case "GET Generals/DefaultCurrency":
                return json(find(seed.path("currencies"), "id", seed.path("defaultCurrency").asText()));
            case "GET FinancialManagement/Receivables/CustomerPaymentBoxes":
                return json(seed.path("paymentBoxes"));
            case "GET Generals/Customers":
                return json(customer(query(request, "customerID")));
            case "GET FinancialManagement/Receivables/CustomerOutsantingDocument":
                return outstandingDocuments(customer(query(request, "CustomerID")));
            case "POST FinancialManagement/Receivables/ApplyCustomerPaymentInCustomerBox":
                return applyPayment(form(request), user);
            case "GET FinancialManagement/Receivables/RegisteredPaymentInBox":
                return json(registeredPayment(query(request, "documentNo")));
            case "GET FinancialManagement/Receivables/Last10CustomerPaymentInBox":
                return json(lastPayments(query(request, "entityID"), 10));
            case "GET FinancialManagement/Receivables/LastCustomerPaymentInBoxByCurrentUser":
                ArrayNode last = lastPayments(query(request, "entityID"), 1);
                return last.size() == 0 ? json("") : json(last.get(0));
            case "GET Items/singleItem":
                return singleItem(item(query(request, "itemID")));
            case "GET Items/itemUOM":
                return unitsOfMeasure(item(query(request, "itemID")));
            case "GET Items/itemWarehouses":
                return stores(item(query(request, "itemID")));
            case "GET Items/itemSalesPrice":
                customer(query(request, "customerID"));
                return salesPrice(item(query(request, "itemID")), query(request, "UOM"));
            case "POST Sales/ItemsSalesInvoice":
                return registerInvoice(request.getBody().readUtf8());
            case "GET Sales/Las10Invoice":
                ArrayNode lastInvoices = JSON.createArrayNode();
                for (int i = invoices.size() - 1; i >= 0 && lastInvoices.size() < 10; i--) {
                    lastInvoices.add(invoices.get(i));
                }
                return json(lastInvoices);
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private MockResponse login(Map<String, String> form) throws BusinessError {
        JsonNode user = find(seed.path("users"), "userID", form.get("userID"));
        if (user == null || !user.path("password").asText().equals(form.get("password"))) {
            throw new BusinessError(1, "AUTH-001", "Auth", "Usuario o clave incorrectos");
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, user);
        ObjectNode logged = JSON.createObjectNode()
                .put("entityID", user.path("entityID").asText())
                .put("description", user.path("description").asText())
                .put("currentLoginTime", System.currentTimeMillis());
        logged.put("lastLogOut", lastLogOut.get(user.path("userID").asText()));
        return json(logged).addHeader("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/; HttpOnly");
    }

    private MockResponse outstandingDocuments(JsonNode customer) {
        ArrayNode answer = JSON.createArrayNode();
        for (JsonNode document : documentsOf(customer)) {
            if (document.path("outstanding_amount").asDouble() > CENT) {
                ObjectNode copy = document.deepCopy();
                copy.put("customer", customer.path("description").asText());
                copy.put("posting_date", millis(document.path("posting_date").asText()));
                answer.add(copy);
            }
        }
        return json(answer);
    }

    /**
     * Checks the whole payment before it changes anything: the customer, branch, box and currency
     * exist, the amount is no more than the customer's debt, each document is the customer's and
     * takes no more than it owes, and the documents take no more than the amount.
     */
    private MockResponse applyPayment(Map<String, String> form, JsonNode user) throws BusinessError {
        JsonNode customer = customer(form.get("customerID"));
        String[][] references = {{"branches", "BranchID"}, {"paymentBoxes", "BoxOfPaymentID"}, {"currencies", "CurrencyCode"}};
        for (String[] reference : references) {
            if (find(seed.path(reference[0]), "id", form.get(reference[1])) == null) {
                throw new BusinessError(1, "PAY-001", "Receivables", reference[1] + " desconocido: " + form.get(reference[1]));
            }
        }
        double amount = number(form.get("Amount"));
        double debt = 0;
        for (JsonNode document : documentsOf(customer)) {
            debt += document.path("outstanding_amount").asDouble();
        }
        if (amount <= 0 || amount > debt + CENT) {
            throw new BusinessError(4, "PAY-002", "Receivables", "El monto excede la deuda del cliente o no es positivo");
        }
        List<String> documentNumbers = postgresArray(form.get("documentsToApply"));
        List<String> amounts = postgresArray(form.get("amountToApply"));
        if (documentNumbers.size() != amounts.size()) {
            throw new BusinessError(1, "PAY-003", "Receivables", "Documentos y montos no se corresponden");
        }
        List<ObjectNode> applied = new ArrayList<>();
        double appliedTotal = 0;
        for (int i = 0; i < documentNumbers.size(); i++) {
            ObjectNode document = (ObjectNode) find(documentsOf(customer), "document_no", documentNumbers.get(i));
            double toApply = number(amounts.get(i));
            if (document == null || toApply <= 0 || toApply > document.path("outstanding_amount").asDouble() + CENT) {
                throw new BusinessError(1, "PAY-004", "Receivables", "No se puede aplicar " + amounts.get(i) + " al documento " + documentNumbers.get(i));
            }
            applied.add(document);
            appliedTotal += toApply;
        }
        if (appliedTotal > amount + CENT) {
            throw new BusinessError(1, "PAY-005", "Receivables", "Lo aplicado excede el monto del pago");
        }
        for (int i = 0; i < applied.size(); i++) {
            ObjectNode document = applied.get(i);
            document.put("outstanding_amount", round(document.path("outstanding_amount").asDouble() - number(amounts.get(i))));
        }
        String id = String.format("PAG-%06d", payments.size() + 1);
        payments.add(JSON.createObjectNode()
                .put("id", id)
                .put("postingDate", System.currentTimeMillis())
                .put("customerID", customer.path("id").asText())
                .put("customerDescription", customer.path("description").asText())
                .put("amount", amount)
                .put("currencyCode", form.get("CurrencyCode"))
                .put("amountBeforeTransactionInLocalCurrency", round(debt)));
        paymentEntity.put(id, user.path("entityID").asText());
        return json(JSON.createObjectNode().put("id", id));
    }

    private JsonNode registeredPayment(String documentNo) throws BusinessError {
        JsonNode payment = find(JSON.valueToTree(payments), "id", documentNo);
        if (payment == null) {
            throw new BusinessError(4, "PAY-006", "Receivables", "Pago no encontrado: " + documentNo);
        }
        return payment;
    }

    /** The entity's payments, newest first. */
    private ArrayNode lastPayments(String entityID, int count) {
        ArrayNode answer = JSON.createArrayNode();
        for (int i = payments.size() - 1; i >= 0 && answer.size() < count; i--) {
            if (entityID.equals(paymentEntity.get(payments.get(i).path("id").asText()))) {
                answer.add(payments.get(i));
            }
        }
        return answer;
    }

    private MockResponse totalDiscountOffer(JsonNode customer) {
        JsonNode offer = find(seed.path("totalDiscountOffers"), "customerID", customer.path("id").asText());
        return offer == null ? json("") : json(JSON.createObjectNode().put("amount", offer.path("percent").asDouble()));
    }

    private MockResponse singleItem(JsonNode item) {
        JsonNode taxGroup = find(seed.path("taxGroups"), "id", item.path("taxGroup").asText());
        return json(JSON.createObjectNode()
                .put("id", item.path("id").asText())
                .put("description", item.path("description").asText())
                .put("taxesApplicationGroup", taxGroup.path("description").asText())
                .put("taxesApplicationGroupID", taxGroup.path("id").asText()));
    }

    private MockResponse unitsOfMeasure(JsonNode item) {
        ArrayNode answer = JSON.createArrayNode();
        for (JsonNode unit : item.path("units")) {
            answer.addObject()
                    .put("itemID", item.path("id").asText())
                    .put("unitOfMeasureID", unit.path("id").asText())
                    .put("unitOfMeasure", unit.path("description").asText())
                    .put("quantityPerUnitOfMeasure", unit.path("quantity").asDouble())
                    .put("ordinalPosition", answer.size())
                    .put("enable", true);
        }
        return json(answer);
    }

    private MockResponse stores(JsonNode item) {
        ArrayNode answer = JSON.createArrayNode();
        for (JsonNode store : item.path("stores")) {
            answer.addObject().put("storeID", store.path("id").asText()).put("store", store.path("description").asText());
        }
        return json(answer);
    }

    /** The unit's price, and that price with the item's tax group rate added. */
    private MockResponse salesPrice(JsonNode item, String unitID) throws BusinessError {
        JsonNode unit = find(item.path("units"), "id", unitID);
        if (unit == null) {
            throw new BusinessError(4, "ITM-002", "Items", "Unidad " + unitID + " no existe para " + item.path("id").asText());
        }
        double rate = find(seed.path("taxGroups"), "id", item.path("taxGroup").asText()).path("rate").asDouble();
        double price = unit.path("price").asDouble();
        return json(JSON.createObjectNode().put("priceExcludingVat", price).put("priceIncludingVat", round(price * (1 + rate))));
    }

    /**
     * Numbers the invoice, gives it the next NCF and its due date, the customer's payment term and
     * the default currency, and totals its lines from their prices, quantities and discounts.
     */
    private MockResponse registerInvoice(String body) throws BusinessError {
        ObjectNode invoice;
        try {
            invoice = (ObjectNode) JSON.readTree(body);
        } catch (IOException | ClassCastException e) {
            throw new BusinessError(1, "INV-001", "Sales", "Factura ilegible");
        }
        JsonNode customer = customer(invoice.path("customer").path("id").asText());
        if (invoice.path("items").size() == 0) {
            throw new BusinessError(1, "INV-002", "Sales", "La factura no tiene lineas");
        }
        double excludingVat = 0, includingVat = 0;
        for (JsonNode line : invoice.path("items")) {
            item(line.path("id").asText());
            double quantity = line.path("quantity").asDouble() * (1 - line.path("discountPercent").asDouble() / 100);
            excludingVat += line.path("priceExcludingVAT").asDouble() * quantity;
            includingVat += line.path("priceIncludingVAT").asDouble() * quantity;
        }
        JsonNode ncf = seed.path("ncf");
        invoice.put("id", String.format("FV-%06d", invoices.size() + 1))
                .put("date", System.currentTimeMillis())
                .put("ncf", ncf.path("prefix").asText() + String.format("%08d", nextNcf++))
                .put("ncfDueDate", millis(ncf.path("dueDate").asText()))
                .put("paymentTerm", customer.path("payment_term").asText())
                .put("currencyCode", seed.path("defaultCurrency").asText())
                .put("totalAmountExcludingVAT", round(excludingVat))
                .put("vatAmount", round(includingVat - excludingVat))
                .put("totalAmountIncludingVAT", round(includingVat));
        invoices.add(invoice);
        return json(invoice);
    }

    private JsonNode customer(String id) throws BusinessError {
        JsonNode customer = find(seed.path("customers"), "id", id);
        if (customer == null) {
            throw new BusinessError(4, "CUS-001", "Generals", "Cliente no encontrado: " + id);
        }
        return customer;
    }

    private JsonNode item(String id) throws BusinessError {
        JsonNode item = find(seed.path("items"), "id", id);
        if (item == null) {
            throw new BusinessError(4, "ITM-001", "Items", "Articulo no encontrado: " + id);
        }
        return item;
    }

    private ArrayNode documentsOf(JsonNode customer) {
        ArrayNode owned = JSON.createArrayNode();
        for (JsonNode document : documents) {
            if (document.path("customerNo").asText().equals(customer.path("id").asText())) {
                owned.add(document);
            }
        }
        return owned;
    }

    private static JsonNode find(JsonNode array, String field, String value) {
        for (JsonNode element : array) {
            if (element.path(field).asText().equals(value)) {
                return element;
            }
        }
        return null;
    }

    private static String query(RecordedRequest request, String name) {
        String value = request.getRequestUrl().queryParameter(name);
        return value == null ? "" : value;
    }

    private static Map<String, String> form(RecordedRequest request) {
        Map<String, String> form = new HashMap<>();
        for (String pair : request.getBody().readUtf8().split("&")) {
            String[] keyValue = pair.split("=", 2);
            try {
                form.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return form;
    }

    private static String session(RecordedRequest request) {
        String cookies = request.getHeader("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";\\s*")) {
                if (cookie.startsWith(SESSION_COOKIE + "=")) {
                    return cookie.substring(SESSION_COOKIE.length() + 1);
                }
            }
        }
        return "";
    }

    /** The elements of a Postgres array literal such as {A,B}. */
    private static List<String> postgresArray(String literal) throws BusinessError {
        if (literal == null || !literal.startsWith("{") || !literal.endsWith("}")) {
            throw new BusinessError(1, "PAY-007", "Receivables", "Lista mal formada: " + literal);
        }
        List<String> elements = new ArrayList<>();
        for (String element : literal.substring(1, literal.length() - 1).split(",")) {
            if (!element.trim().isEmpty()) {
                elements.add(element.trim());
            }
        }
        return elements;
    }

    private static double number(String text) throws BusinessError {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException | NullPointerException e) {
            throw new BusinessError(1, "GEN-001", "Generals", "Monto no valido: " + text);
        }
    }

    private static long millis(String isoDate) {
        return LocalDate.parse(isoDate).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    private static MockResponse json(Object body) {
        try {
            String text = body instanceof String ? (String) body : JSON.writeValueAsString(body);
            return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(text);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An error of the business rules, with its level: 1 error, 2 fatal, 3 information, 4 warning. */
    private static class BusinessError extends Exception {
        final int level;
        final String code;
        final String source;

        BusinessError(int level, String code, String source, String message) {
            super(message);
            this.level = level;
            this.code = code;
            this.source = source;
        }
    }
}
