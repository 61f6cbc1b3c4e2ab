/*
 * Part of the stub server (stands in for the app's backend): the LLM forwarding service that GenerateActivity
 * calls at "https://api.service.example/llm/forwarding/" + platform + uri (routed here by the app's server
 * setting). It is a plain stand-in for the model: it builds its answer from the request's topic or text.
 *
 * The request is an OpenAI-style chat body {model, messages, stream, stream_options} with the headers
 * LLM-Forwarding, LLM-Sys, LLM-TimeStamp, LLM-State ("llm." + timestamp, stubs/native/os-lib.c
 * getForwardConfigState) and LLM-Prompt, the name of the configuration the app filled the messages from
 * (projects.json "llm": subject, outline, text). The input is the content of the last "user" message.
 *  - subject (not streamed): choices[0].message.content is the JSON {"subject", "major"} GenerateActivity
 *    parses; the subject is the described topic, the major "无" (the app then uses its default).
 *  - outline / text (stream true): a server-sent event stream of chat chunks
 *    data: {"choices":[{"index":0,"delta":{"content":"..."}}]}, then one event with "usage", then
 *    data: [DONE]. The content is an outline in the lines the app parses: "# title", "## chapter",
 *    "### section", "- **key**: value".
 * usage counts characters: prompt_tokens those of the messages, completion_tokens those of the answer.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

class LlmApi {
    /** Characters per streamed chunk: small, so that lines arrive split across chunks as from a model. */
    private static final int CHUNK = 7;
    /** Milliseconds between chunks, so that the answer arrives over time as from a model. */
    private static final int PACE = 10;

    static void register(StubServer server) {
        server.route("llm/forwarding/**", LlmApi::forward);
    }

    static void forward(Request req) throws IOException {
        String ts = req.header("LLM-TimeStamp");
        if (ts == null || !("llm." + ts).equals(req.header("LLM-State"))) {
            req.send(403, "text/plain; charset=utf-8", "LLM-State 校验失败".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonElement json = req.json();
        JsonObject body = json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        String input = lastUserContent(body);
        String prompt = req.header("LLM-Prompt");
        if (input == null || input.trim().isEmpty() || prompt == null) {
            req.send(400, "text/plain; charset=utf-8", "缺少输入".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int promptTokens = messagesLength(body);
        if (prompt.equals("subject")) {
            JsonObject content = new JsonObject();
            content.addProperty("subject", firstLine(input));
            content.addProperty("major", "无");
            String text = Request.GSON.toJson(content);
            JsonObject message = new JsonObject();
            message.addProperty("role", "assistant");
            message.addProperty("content", text);
            JsonObject choice = new JsonObject();
            choice.addProperty("index", 0);
            choice.addProperty("finish_reason", "stop");
            choice.add("message", message);
            JsonArray choices = new JsonArray();
            choices.add(choice);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", "chat-" + req.state().hex(8));
            answer.add("choices", choices);
            answer.add("usage", usage(promptTokens, text.length()));
            req.sendJson(200, answer);
            return;
        }
        String outline;
        if (prompt.equals("outline")) {
            outline = topicOutline(firstLine(input));
        } else if (prompt.equals("text")) {
            outline = textOutline(input);
        } else {
            req.send(400, "text/plain; charset=utf-8", ("未知的配置: " + prompt).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String id = "chat-" + req.state().hex(8);
        OutputStream out = req.stream(200, "text/event-stream; charset=utf-8");
        for (int i = 0; i < outline.length(); i += CHUNK) {
            JsonObject delta = new JsonObject();
            delta.addProperty("content", outline.substring(i, Math.min(outline.length(), i + CHUNK)));
            JsonObject choice = new JsonObject();
            choice.addProperty("index", 0);
            choice.add("delta", delta);
            JsonArray choices = new JsonArray();
            choices.add(choice);
            JsonObject chunk = new JsonObject();
            chunk.addProperty("id", id);
            chunk.add("choices", choices);
            event(out, Request.GSON.toJson(chunk));
            try {
                Thread.sleep(PACE);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        JsonObject last = new JsonObject();
        last.addProperty("id", id);
        last.add("choices", new JsonArray());
        last.add("usage", usage(promptTokens, outline.length()));
        event(out, Request.GSON.toJson(last));
        event(out, "[DONE]");
        out.close();
    }

    /** An outline for a topic: the title, three chapters of two sections, each section with its points. */
    static String topicOutline(String topic) {
        String[][] chapters = {
                {"背景与现状", "发展历程", "当前现状"},
                {"核心内容", "关键要素", "实施方法"},
                {"总结与展望", "主要成果", "未来方向"}};
        String[][] points = {{"概述", "意义"}, {"要点", "做法", "案例"}};
        StringBuilder sb = new StringBuilder("# ").append(topic).append('\n');
        for (int c = 0; c < chapters.length; c++) {
            sb.append("## ").append(c + 1).append(". ").append(chapters[c][0]).append('\n');
            for (int s = 1; s < chapters[c].length; s++) {
                sb.append("### ").append(c + 1).append('.').append(s).append(' ').append(chapters[c][s]).append('\n');
                for (String p : points[(c + s) % 2]) {
                    sb.append("- **").append(p).append("**: ").append(topic).append("的").append(chapters[c][s])
                            .append(p).append('\n');
                }
            }
        }
        return sb.toString();
    }

    /**
     * An outline of a text: its first line is the title (markdown marks dropped); the rest, split into
     * sentences, makes sections of two sentences, each kept as a point, and chapters of two sections.
     */
    static String textOutline(String text) {
        List<String> lines = new ArrayList<>();
        for (String line : text.split("\n")) {
            line = line.replaceAll("^[#\\s-]+", "").replace("*", "").trim();
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        String title = lines.isEmpty() ? "" : lines.remove(0);
        List<String> sentences = new ArrayList<>();
        for (String line : lines) {
            for (String s : line.split("(?<=[。！？!?；;])")) {
                if (!s.trim().isEmpty()) {
                    sentences.add(s.trim());
                }
            }
        }
        if (sentences.isEmpty()) {
            sentences.add(title);
        }
        StringBuilder sb = new StringBuilder("# ").append(cut(title, 35)).append('\n');
        for (int i = 0; i < sentences.size(); i += 2) {
            int section = i / 2;
            int chapter = section / 2 + 1;
            if (section % 2 == 0) {
                sb.append("## ").append(chapter).append(". ").append(cut(sentences.get(i), 12)).append('\n');
            }
            sb.append("### ").append(chapter).append('.').append(section % 2 + 1).append(' ')
                    .append(cut(sentences.get(i), 12)).append('\n');
            for (int k = i; k < i + 2 && k < sentences.size(); k++) {
                sb.append("- **要点").append(k - i + 1).append("**: ").append(sentences.get(k)).append('\n');
            }
        }
        return sb.toString();
    }

    private static void event(OutputStream out, String data) throws IOException {
        out.write(("data: " + data + "\n\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static JsonObject usage(int prompt, int completion) {
        JsonObject usage = new JsonObject();
        usage.addProperty("prompt_tokens", prompt);
        usage.addProperty("completion_tokens", completion);
        usage.addProperty("total_tokens", prompt + completion);
        return usage;
    }

    private static String lastUserContent(JsonObject body) {
        String content = null;
        if (body.has("messages") && body.get("messages").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("messages")) {
                JsonObject m = e.getAsJsonObject();
                if (m.has("role") && m.get("role").getAsString().equals("user") && m.has("content")) {
                    content = m.get("content").getAsString();
                }
            }
        }
        return content;
    }

    private static int messagesLength(JsonObject body) {
        int n = 0;
        if (body.has("messages") && body.get("messages").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("messages")) {
                JsonObject m = e.getAsJsonObject();
                n += m.has("content") ? m.get("content").getAsString().length() : 0;
            }
        }
        return n;
    }

    private static String firstLine(String s) {
        for (String line : s.split("\n")) {
            if (!line.trim().isEmpty()) {
                return line.trim();
            }
        }
        return s.trim();
    }

    private static String cut(String s, int n) {
        return s.length() > n ? s.substring(0, n) : s;
    }
}
